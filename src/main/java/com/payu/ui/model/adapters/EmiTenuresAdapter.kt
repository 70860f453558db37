/*
 * Lists EMI tenure plans in a RecyclerView where only one row can be selected, and passes the
 * chosen plan to a shared PaymentViewModel. onBindViewHolder writes each plan's monthly amount,
 * months and interest text, and draws the filled circle only at selectedPosition. A tap on a row
 * stores its position, copies the plan's charges, GST, shown amount and interest into the view
 * model, calls refreshAmounts, then rebinds every row. Every entry in options must be an
 * EMIOption, because both binding and the click handler cast to it.
 */
package com.payu.ui.model.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption
import com.payu.ui.R
import com.payu.ui.model.utils.AmountFormatter
import com.payu.ui.viewmodel.PaymentViewModel

class EmiTenuresAdapter
	(
	val context: Context?,
	var options: ArrayList<PaymentOption>,
	val viewModel: PaymentViewModel?,
) : RecyclerView.Adapter<EmiTenuresAdapter.EmiTenureViewHolder>() {
	
	// A value of -1 means nothing is chosen, so every row binds with the unselected circle until
	// the first tap.
	var selectedPosition = -1
	
	inner class EmiTenureViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
		val amountText: TextView = itemView.findViewById(R.id.tvPayEmiAmount)
		val interestText: TextView = itemView.findViewById(R.id.tvInterestCharged)
		val circleImage: ImageView = itemView.findViewById(R.id.ivEmiCircle)
		
		init {
			itemView.setOnClickListener {
				// adapterPosition is read when the tap happens, so it gives the row's current
				// index in options.
				selectedPosition = adapterPosition
				circleImage.setImageResource(R.drawable.payu_circle_selected)
				viewModel?.apply {
					val selectedOption = options[adapterPosition] as EMIOption
					// Uses the text this row already shows, so the view model stores the same
					// amount the user saw.
					val emiAmount: String = amountText.text.toString()
					
					isEmiSelected = true
					// Charges and GST are set before refreshAmounts so that the recalculation uses
					// this plan's values.
					additionalCharge.value = selectedOption.additionalCharge
					gst.value = selectedOption.gst
					refreshAmounts()
					selectedEmiOption = selectedOption
					emiAmountText.value = emiAmount
					isEmiTenureSelected.value = true
					isProceedEnabled.value = true
					isInterestVisible.value = true
					// Uses the view model's own context, not the adapter's
					interestText.value =
						this.context.getString(R.string.applicable_interest_rupees, selectedOption.interestCharged.toString())
					
				}
				// Rebinds the rows, so the one chosen before draws its circle unselected again.
				notifyDataSetChanged()
			}
		}
	}
	
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmiTenureViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.layout_emi_tenures_list_item, parent, false)
		return EmiTenureViewHolder(view)
	}
	
	override fun onBindViewHolder(holder: EmiTenureViewHolder, position: Int) {
		
		// Only one position can match selectedPosition, so at most one row draws as selected.
		if (selectedPosition == position) {
			holder.circleImage.setImageResource(R.drawable.payu_circle_selected)
		} else {
			holder.circleImage.setImageResource(R.drawable.payu_circle_unselected)
		}
		
		options[position].let { option ->
			val emiOption = option as EMIOption
			// Only an exact 0.0 rate uses the no-interest wording. A rate such as 12.5 adds the
			// rate and the formatted total interest. When context is null, both texts become null.
			if (emiOption.interestRate == 0.0) {
				holder.amountText.text =
					context?.getString(
						R.string.pay_emi_amount_without_interest,
						AmountFormatter.format(option.emiValue.toString()),
						option.months.toString(),
					)
				holder.interestText.text = context?.getString(R.string.no_interest_charged)
			} else {
				holder.amountText.text =
					context?.getString(
						R.string.pay_emi_amount,
						AmountFormatter.format(option.emiValue.toString()),
						option.months.toString(),
						option.interestRate.toString(),
					)
				holder.interestText.text =
					context?.getString(R.string.total_interest_charged, AmountFormatter.format(option.interestCharged.toString()))
			}
		}
	}
	
	// Each position gets its own view type, so a holder is never reused for a different position.
	override fun getItemViewType(position: Int): Int {
		return position
	}
	
	override fun getItemId(position: Int): Long {
		return position.toLong()
	}
	
	override fun getItemCount(): Int {
		return options.size
	}
}
