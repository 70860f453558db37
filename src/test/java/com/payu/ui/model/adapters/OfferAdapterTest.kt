/*
 * Feeds four offers to OfferAdapter in a RecyclerView and checks how each row is drawn and how the
 * adapter's filter narrows the list. The filter reports each outcome through FilterResultListener,
 * which appends to results, and the filter helper waits on that list to know an answer has
 * arrived. The last test calls only the filter's worker step, to show that the displayed items
 * change only when the results are published.
 */
package com.payu.ui.model.adapters

import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PaymentType
import com.payu.ui.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OfferAdapterTest {
	
	/**
	 * Each listener call is stored as a pair: whether the filtered list is empty, and the text
	 * given with it.
	 */
	private val results = ArrayList<Pair<Boolean, String?>>()
	private val listener = object : OfferAdapter.FilterResultListener {
		override fun onFilterResult(isEmpty: Boolean, text: String?) {
			results.add(isEmpty to text)
		}
	}
	/**
	 * The first offer's title and details carry extra spaces, the second spans two payment types,
	 * the third lists one type twice and the fourth has none, so each icon case is covered.
	 */
	private val offers = arrayListOf(
		PayUOfferDetails(" Card cashback ", " 10% back on cards ", arrayListOf(PaymentType.CARD)),
		PayUOfferDetails("UPI and wallet", "Flat 50 off", arrayListOf(PaymentType.UPI, PaymentType.WALLET)),
		PayUOfferDetails("Netbanking deal", "Extra UPI bonus", arrayListOf(PaymentType.NB, PaymentType.NB)),
		PayUOfferDetails("Any mode", "For every payment"),
	)
	
	private fun showOffers(): RecyclerView {
		val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
		val list = RecyclerView(activity)
		list.layoutManager = LinearLayoutManager(activity)
		list.adapter = OfferAdapter(activity, listener, offers)
		activity.setContentView(list)
		layOut(list)
		return list
	}
	
	@Test
	fun rowsShowTitleDetailsAndTheIconOfTheirPaymentTypes() {
		val list = showOffers()
		
		assertEquals(4, list.childCount)
		// Title and details are shown trimmed.
		assertEquals("Card cashback", text(list, 0, R.id.tvPaymentOptionName))
		assertEquals("10% back on cards", text(list, 0, R.id.tvPaymentOptionDetails))
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById<View>(R.id.tvPaymentOptionDetails).visibility)
		assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.btnProceedToPay).visibility)
		assertEquals(View.GONE, list.getChildAt(0).findViewById<View>(R.id.ivRightArrow).visibility)
		assertEquals(R.drawable.payu_credit_debit_cards, icon(list, 0))
		// Two different types give the multiple-mode icon, a repeated single type gives that
		// type's icon, and an offer with no types gets the cards icon.
		assertEquals(R.drawable.ic_multiple_mode_offer, icon(list, 1))
		assertEquals(R.drawable.payu_netbanking, icon(list, 2))
		assertEquals(R.drawable.payu_credit_debit_cards, icon(list, 3))
	}
	
	@Test
	fun filterKeepsMatchesRestoresOnBlankAndReportsNoMatch() {
		val list = showOffers()
		
		// "upi" matches the second offer's title and the third offer's details, so the match
		// ignores case and looks at both fields; a non-empty result reports false with no text.
		filter(list, "upi")
		assertEquals(listOf("UPI and wallet", "Netbanking deal"), titles(list))
		assertEquals(false to null, results.last())
		
		filter(list, "  ")
		assertEquals(4, titles(list).size)
		
		// With no match the list empties, and the listener gets true with the query.
		filter(list, "gift card")
		assertEquals(0, list.childCount)
		assertEquals(true to "gift card", results.last())
	}
	
	@Test
	fun theFiltersWorkerPartLeavesTheShownListToPublishResults() {
		val list = showOffers()
		val adapter = list.adapter as OfferAdapter
		
		// What a filter runs on its worker thread (Robolectric runs filter() whole on this thread)
		ReflectionHelpers.callInstanceMethod<Any>(adapter.filter, "performFiltering",
			ReflectionHelpers.ClassParameter.from(CharSequence::class.java, "gift card"))
		// performFiltering alone computes results but leaves the adapter's item count at 4.
		assertEquals(4, adapter.itemCount)
	}
	
	private fun filter(list: RecyclerView, query: String) {
		val before = results.size
		(list.adapter as OfferAdapter).filter.filter(query)
		val end = System.currentTimeMillis() + 10_000
		// The answer may be posted to the main looper, so the loop keeps idling it until a new
		// result arrives or 10 s pass.
		while (results.size == before && System.currentTimeMillis() < end) {
			Thread.sleep(20)
			shadowOf(Looper.getMainLooper()).idle()
		}
		assertTrue("filter did not answer", results.size > before)
		layOut(list)
	}
	
	private fun layOut(list: RecyclerView) {
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
		list.layout(0, 0, 1080, 1920)
	}
	
	private fun titles(list: RecyclerView) = (0 until list.childCount).map { text(list, it, R.id.tvPaymentOptionName) }
	
	private fun text(list: RecyclerView, row: Int, id: Int) =
		list.getChildAt(row).findViewById<TextView>(id).text.toString()
	
	private fun icon(list: RecyclerView, row: Int) =
		shadowOf(list.getChildAt(row).findViewById<ImageView>(R.id.ivPaymentOptionIcon).drawable).createdFromResId
}
