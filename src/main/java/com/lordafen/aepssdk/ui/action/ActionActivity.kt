package com.lordafen.aepssdk.ui.action

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

/** A plain screen: it shows the title of the action it was opened for. */
class ActionActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TITLE = "title"

        fun launchActivity(context: Context, title: String) {
            context.startActivity(Intent(context, ActionActivity::class.java).putExtra(EXTRA_TITLE, title))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply { text = intent.getStringExtra(EXTRA_TITLE) })
    }
}
