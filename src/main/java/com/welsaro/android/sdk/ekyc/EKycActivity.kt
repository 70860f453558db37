package com.welsaro.android.sdk.ekyc

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.AlertDialog
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.canhub.cropper.CropImageContract
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class EKycActivity : ComponentActivity() {
    private val TAKE_PICTURE = 1
    private var imageUri: Uri? = null
    private lateinit var settingImageFor: String
    private var currentPhotoPath: String? = null
    private lateinit var deviceInfo: DeviceInfo
    internal lateinit var viewModel: EKycViewModel

    internal lateinit var selectedRdPackageName: String
    internal var selectedCaptureXml: String? = null
    private var hidePinInput = false

    private val cropImage = registerForActivityResult(
        CropImageContract()
    ) { result ->
        if (result.isSuccessful) {
            val uriContent = result.uriContent
            // Throws if a successful result has no content Uri.
            val inputStream = contentResolver.openInputStream(uriContent!!)
            // process image as a Bitmap
            val bitmap = BitmapFactory.decodeStream(inputStream)

            val encodeImage = this.encodeImage(bitmap)
            // Only the five keys below store the image, and "aadhar_pan" fills the same field as
            // "aadhar_front"; any other key drops the cropped image. Reading settingImageFor
            // throws if askCameraPermissions never set it.
            when (settingImageFor) {
                "aadhar_front" -> {
                    viewModel.aadharFront.value =
                        encodeImage
                }

                "aadhar_back" -> {
                    viewModel.aadharBack.value =
                        encodeImage
                }

                "aadhar_pan" -> {
                    viewModel.aadharFront.value =
                        encodeImage
                }

                "trade_proof_business" -> {
                    viewModel.tradeProofImage.value =
                        encodeImage
                }

                "cancelled_check" -> {
                    viewModel.checkImage.value =
                        encodeImage
                }
            }

        } else {
            result.error
            //showToast error
            Toast.makeText(
                this,
                getString(R.string.fingpay_ekyc_error_something),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private var versionNumber: String = "v1.2.7"

    /**
     * Alert dialog showing a title and a message
     *
     */
    @Composable
    fun ShowDialogUi(title: String, message: String) {

        // Tapping outside the dialog only calls viewModel.dismiss(), while the button closes the
        // whole activity.
        AlertDialog(
            onDismissRequest = { viewModel.dismiss() },
            confirmButton = {},
            dismissButton = {
                Button(onClick = { finish() }) {
                    Text(text = "Dismiss")
                }
            },
            title = { Text(title) },
            text = {
                Text(
                    message,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )
            }
        )
    }

    /**
     * Show toast if any validation error
     *
     * @return
     */
    private fun checkValidation(): Boolean {
        var error: Int
        if (viewModel.aadharFrontEnabled.value) {
            // True when the value is null or empty, so a missing image fails the same way as an
            // empty one.
            if (viewModel.aadharFront.value?.isEmpty() != false) {
                error = R.string.fingpay_ekyc_error_aadhar_front
                Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
                return false
            }
        }
        if (viewModel.aadharBackEnabled.value) {
            if (viewModel.aadharBack.value?.isEmpty() != false) {
                error = R.string.fingpay_ekyc_error_aadhar_back
                Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
                return false
            }
        }
        // Fields are checked in this order and only the first empty one is reported, so the user
        // fixes them one toast at a time.
        if (viewModel.merchantStateId.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_merchant_state
        } else if (viewModel.firstName.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_first_name
        } else if (viewModel.phone.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_phone
        } else if (viewModel.phone.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_email
        } else if (viewModel.address.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_address
        } else if (viewModel.city.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_city
        } else if (viewModel.district.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_district
        } else if (viewModel.pincode.value?.isEmpty() != false) {
            error = R.string.fingpay_ekyc_error_pincode
        } else {
            return true
        }
        Toast.makeText(this, getString(error), Toast.LENGTH_LONG).show()
        return false
    }

    /**
     * Open dialog to show options for camera permission
     *
     * @param settingImageFor
     */
    private fun askCameraPermissions(settingImageFor: String) {
        this.settingImageFor = settingImageFor
        // Capture starts only when both camera and storage write are granted. Otherwise three
        // permissions are requested under code 101, and no capture starts from this call.
        if ((ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED)
            &&
            (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED)
        ) {
            dispatchTakePictureIntent()
        } else {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(
                    Manifest.permission.CAMERA,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_MEDIA_IMAGES
                ),
                101
            )
        }
    }

    /**
     * Create image file to store captured image
     *
     * @return
     */
    @SuppressLint("SimpleDateFormat")
    @Throws(java.io.IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir: File? = applicationContext.cacheDir
        // createTempFile adds a unique part between prefix and suffix, so two captures in the same
        // second still get different files in the app cache.
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        // Save the file path
        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * convert base64 image to bitmap
     *
     * @param encodedImage
     * @return
     */
    private fun decodeImage(encodedImage: String): Bitmap {
        // Flag 0 is Base64.DEFAULT, matching encodeImage.
        val decodedBytes = Base64.decode(encodedImage, 0)
        return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
    }

    /**
     * Opens the camera for taking device image
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    Toast.makeText(this, "Error creating image file", Toast.LENGTH_SHORT).show()
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(
                            this,
                            EKycApp.getInstance().getEKycConfig()?.getFileProvider().toString(),
                            it
                        )
                    )
                    // The result comes back under request code 102, with the photo written to the
                    // file from createImageFile rather than returned in the Intent.
                    startActivityForResult(takePictureIntent, 102)
                } ?: kotlin.run {
                    Toast.makeText(this, "Photo file is null", Toast.LENGTH_SHORT).show()
                }
            }
        }

    }

    /**
     * convert bitmap to base64 image
     *
     * @param bitmap
     * @return
     */
    private fun encodeImage(bitmap: Bitmap): String {
        val bos = ByteArrayOutputStream()
        // Quality 100 keeps every detail, so the Base64 text sent on can be large.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)
        val byteFormat = bos.toByteArray()
        // Base64.DEFAULT breaks the output into lines, so the result contains newline characters.
        return Base64.encodeToString(byteFormat, Base64.DEFAULT)
    }

    private fun getFileExt(contentUri: Uri): String? {
        // If scheme is a content
        val mime: MimeTypeMap = MimeTypeMap.getSingleton()
        val contentResolver: ContentResolver? = this.contentResolver
        // Gives null when the resolver knows no MIME type for the Uri or the type has no known
        // extension.
        return mime.getExtensionFromMimeType(contentResolver!!.getType(contentUri));
    }

    /**
     * Return true if the string is not null and not blank after trimming
     *
     * @param input
     * @return
     */
    private fun isValidString(input: String?): Boolean {
        if (input != null) {
            var startIndex = 0
            var endIndex = input.length - 1
            var startFound = false

            while (startIndex <= endIndex) {
                val index = if (startFound) endIndex else startIndex
                // Characters at or below ' ' count as whitespace to be trimmed.
                val match = input[index]?.let { it <= ' ' } ?: false

                if (!startFound) {
                    if (!match) startFound = true else startIndex += 1
                } else {
                    if (!match) break else endIndex -= 1
                }
            }

            // Keeps only the part between the first and last character above ' ', so both spaces
            // and control characters are trimmed. For "\t ab " startIndex stops at 2 and endIndex
            // at 3, giving "ab" and true. For "" or "   " the result is empty and the check gives
            // false.
            val string = input.subSequence(startIndex, endIndex + 1).toString()

            return if (string.isEmpty()) false else true
        } else return false
    }

    companion object {
        const val FAILED = "failed"
        const val SUCCESS = "success"
        const val INTENT_DATA: String = "intent_data"
        const val INTENT_RESULT: String = "intent_result"
        const val INTENT_STATUS: String = "intent_status"

        fun launch(context: Context, config: EKycConfig, launcher: ActivityResultLauncher<Intent>) {
            // The config goes through the EKycApp singleton instead of the Intent, so it must be
            // set before the activity starts; dispatchTakePictureIntent reads it back from there.
            EKycApp.getInstance().setEKycConfig(config)
            val intent = Intent(context, EKycActivity::class.java)
            launcher.launch(intent)
        }
    }
}
