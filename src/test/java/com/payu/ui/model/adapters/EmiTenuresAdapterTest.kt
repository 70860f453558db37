/*
 * Binds two EMI tenures through EmiTenuresAdapter inside a bare activity and checks each row's
 * wording and selection circle. Tapping rows writes the chosen option, charges, total and texts
 * into the PaymentViewModel shared with the adapter, and the test reads them back as LiveData
 * values.
 */
package com.payu.ui.model.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.viewmodel.PaymentViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EmiTenuresAdapterTest {
	
	@Test
	fun rowsShowTheirWordingAndATapSetsTheViewModel() {
		val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
		val viewModel = ViewModelProvider(activity)[PaymentViewModel::class.java]
		viewModel.amount = 10000.0
		// The first option has no interest, and the second has interest plus an additional charge
		// and GST, so both row wordings are covered.
		val options = arrayListOf<PaymentOption>(
			EMIOption(months = 3, emiValue = 3333.33, interestRate = 0.0, interestCharged = 0.0),
			EMIOption(months = 6, emiValue = 1745.5, interestRate = 13.0, interestCharged = 473.0, additionalCharge = 20.0, gst = 3.6),
		)
		val list = RecyclerView(activity)
		list.layoutManager = LinearLayoutManager(activity)
		list.adapter = EmiTenuresAdapter(activity, options, viewModel)
		activity.setContentView(list)
		// The RecyclerView binds rows only during layout, so the rows exist only after this call.
		layOut(list)
		
		assertEquals("Pay ₹3333.33 for 3 months", text(list, 0, R.id.tvPayEmiAmount))
		assertEquals("No interest charged", text(list, 0, R.id.tvInterestCharged))
		// 1745.5 is shown with two decimals as 1745.50 and is followed by the rate, while the 0%
		// row shows no rate.
		assertEquals("Pay ₹1745.50 for 6 months @ 13.0% p.a.", text(list, 1, R.id.tvPayEmiAmount))
		assertEquals("Total interest charged: ₹473.00", text(list, 1, R.id.tvInterestCharged))
		assertEquals(R.drawable.payu_circle_unselected, circle(list, 1))
		
		// Each tap is followed by a layout so that the rebound rows show the new selection; after
		// row 0 and then row 1 are tapped, only row 1 keeps the selected circle.
		list.getChildAt(0).performClick()
		layOut(list)
		list.getChildAt(1).performClick()
		layOut(list)
		
		assertEquals(R.drawable.payu_circle_unselected, circle(list, 0))
		assertEquals(R.drawable.payu_circle_selected, circle(list, 1))
		assertEquals(1, (list.adapter as EmiTenuresAdapter).selectedPosition)
		assertEquals(options[1], viewModel.selectedEmiOption)
		assertEquals(true, viewModel.isEmiSelected)
		assertEquals(20.0, viewModel.additionalCharge.value!!, 0.0)
		assertEquals(3.6, viewModel.gst.value!!, 0.0)
		// The total is 10000 + 20.0 + 3.6 = 10023.60; the 473 of interest is not added to it.
		assertEquals("10023.60", viewModel.totalAmount.value)
		assertEquals("Pay ₹1745.50 for 6 months @ 13.0% p.a.", viewModel.emiAmountText.value)
		// Here the interest is written as 473.0, without the row's two-decimal format.
		assertEquals("Applicable interest: ₹473.0", viewModel.interestText.value)
		assertEquals(true, viewModel.isEmiTenureSelected.value)
		assertEquals(true, viewModel.isProceedEnabled.value)
		assertEquals(true, viewModel.isInterestVisible.value)
	}
	
	private fun layOut(list: RecyclerView) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
		list.layout(0, 0, 1080, 1920)
	}
	
	private fun text(list: RecyclerView, row: Int, id: Int) =
		list.getChildAt(row).findViewById<TextView>(id).text.toString()
	
	private fun circle(list: RecyclerView, row: Int) =
		shadowOf(list.getChildAt(row).findViewById<ImageView>(R.id.ivEmiCircle).drawable).createdFromResId
}
