/*
 * Shows payment offers in a RecyclerView and narrows them with a text filter. filteredOffers is
 * the list that gets drawn; at the start it is the same list object as offers. OfferFilter
 * replaces it with the matches when results are published and tells FilterResultListener whether
 * the result came back empty. onBindViewHolder picks an icon from each offer's payment types. It
 * then sets the row layout to show a multi-line title and details with an end margin, a hidden
 * arrow and proceed button, and a white background.
 */
package com.payu.ui.model.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PaymentType
import com.payu.ui.R
import java.util.Locale

class OfferAdapter(
	val activity: Activity,
	val listener: FilterResultListener?,
	var offers: ArrayList<PayUOfferDetails>,
) : RecyclerView.Adapter<OfferAdapter.OfferViewHolder>(), Filterable {
	
	/**
	 * This holds the same reference as offers, not a copy, until the first filter result replaces
	 * it.
	 */
	var filteredOffers: ArrayList<PayUOfferDetails> = offers
	
	inner class OfferViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		
		val icon: ImageView = itemView.findViewById(R.id.ivPaymentOptionIcon)
		val arrow: ImageView = itemView.findViewById(R.id.ivRightArrow)
		val title: TextView = itemView.findViewById(R.id.tvPaymentOptionName)
		val offerText: TextView = itemView.findViewById(R.id.tvOfferText)
		val details: TextView = itemView.findViewById(R.id.tvPaymentOptionDetails)
		/**
		 * The button is hidden once, when the holder is created; binding never shows it again.
		 */
		val proceedBtn: Button = itemView.findViewById<Button>(R.id.btnProceedToPay).apply { visibility = View.GONE }
		val container: RelativeLayout = itemView.findViewById(R.id.rlOtherOption)
		val otherOptionLayout: RelativeLayout = itemView.findViewById(R.id.rlOptionDetail)
		
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OfferViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.other_option_list_item, parent, false)
		return OfferViewHolder(view)
	}
	
	override fun onBindViewHolder(holder: OfferViewHolder, position: Int) {
		holder.title.text = filteredOffers[position].offerTitle.trim()
		holder.details.visibility = View.VISIBLE
		holder.details.text = filteredOffers[position].offerDescription.trim()
		if (filteredOffers[position].offerPaymentTypes != null && filteredOffers[position].offerPaymentTypes.isNotEmpty()) {
			// The multi-mode icon is used only for two or more types that are all distinct. For
			// example, [CARD, UPI] gets it, while [CARD, CARD] gives a set of size 1 against a
			// list of size 2 and falls through to the CARD icon.
			if (filteredOffers[position].offerPaymentTypes.size > 1 && HashSet(filteredOffers[position].offerPaymentTypes).size == filteredOffers[position].offerPaymentTypes.size) {
				holder.icon.setImageResource(R.drawable.ic_multiple_mode_offer)
			} else {
				holder.icon.setImageResource(
					when (filteredOffers[position].offerPaymentTypes?.get(0)) {
						PaymentType.CARD -> R.drawable.payu_credit_debit_cards
						PaymentType.NB -> R.drawable.payu_netbanking
						PaymentType.WALLET -> R.drawable.payu_wallet
						PaymentType.UPI -> R.drawable.payu_upi
						PaymentType.EMI -> R.drawable.payu_emi
						else -> R.drawable.payu_credit_debit_cards
					},
				)
			}
		} else {
			// A null or empty type list also gets the cards icon.
			holder.icon.setImageResource(R.drawable.payu_credit_debit_cards)
		}
		
		holder.title.isSingleLine = false
		// These casts require the title to sit in a RelativeLayout and the details in a
		// LinearLayout; any other parent throws ClassCastException.
		val titleParams = holder.title.layoutParams as RelativeLayout.LayoutParams
		// getDimension returns pixels as a float; toInt drops the fraction.
		titleParams.marginEnd = activity.resources.getDimension(R.dimen.payu_dimen_26dp).toInt()
		holder.title.layoutParams = titleParams
		holder.details.isSingleLine = false
		val detailsParams = holder.details.layoutParams as LinearLayout.LayoutParams
		detailsParams.marginEnd = activity.resources.getDimension(R.dimen.payu_dimen_26dp).toInt()
		holder.details.layoutParams = detailsParams
		holder.arrow.visibility = View.GONE
		holder.arrow.setImageDrawable(activity.getDrawable(R.drawable.payu_arrow_right))
		holder.container.setBackgroundColor(ContextCompat.getColor(activity, R.color.payu_color_ffffff))
	}
	
	override fun getItemCount(): Int {
		// The count follows the filtered list, so the rows shrink to the matches after filtering.
		return filteredOffers.size
	}
	
	interface FilterResultListener {
		fun onFilterResult(isEmpty: Boolean, text: String?)
	}
	
	override fun getFilter(): Filter {
		return OfferFilter()
	}
	
	inner class OfferFilter() : Filter() {
		
		override fun performFiltering(charSequence: CharSequence): FilterResults {
			val pattern = charSequence.toString().trim()
			// Runs on a worker thread: the shown list changes only in publishResults, on the UI thread.
			val matches: ArrayList<PayUOfferDetails>
			// A blank or all-whitespace query gives back the full offers list itself.
			if (pattern.isEmpty()) {
				matches = offers
			} else {
				val filteredList = ArrayList<PayUOfferDetails>()
				for (offer in offers) {
					// Matches a case-insensitive substring of the title or description in the
					// default locale; for example, "cash" matches an offer titled "Cashback 10%".
					if ((offer.offerTitle.lowercase(Locale.getDefault()).contains(pattern.lowercase(Locale.getDefault()))) ||
						(offer.offerDescription.lowercase(Locale.getDefault()).contains(pattern.lowercase(Locale.getDefault())))
					) {
						filteredList.add(offer)
					}
				}
				matches = filteredList
			}
			val filterResults = FilterResults()
			filterResults.values = matches
			return filterResults
		}
		
		override fun publishResults(charSequence: CharSequence?, filterResults: FilterResults) {
			filteredOffers = filterResults.values as ArrayList<PayUOfferDetails>
			// On an empty result the listener gets the query text; otherwise it gets null.
			if (filteredOffers.size == 0) {
				listener?.onFilterResult(true, charSequence.toString())
			} else {
				listener?.onFilterResult(false, null)
			}
			// Rebinds every row, since the whole backing list may have changed.
			notifyDataSetChanged()
		}
	}
	
}
