package com.payu.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.payu.base.models.EMIOption
import com.payu.ui.model.utils.AmountFormatter

/** Checkout state shared by the payment screens; the EMI tenure list writes its choice here. */
class PaymentViewModel(application: Application) : AndroidViewModel(application) {
	
	val context: Context
		get() = getApplication()
	
	/** The order amount before charges. */
	var amount: Double = 0.0
	
	var isEmiSelected: Boolean = false
	var selectedEmiOption: EMIOption? = null
	val additionalCharge = MutableLiveData<Double>()
	val gst = MutableLiveData<Double>()
	val totalAmount = MutableLiveData<String>()
	val emiAmountText = MutableLiveData<String>()
	val interestText = MutableLiveData<String>()
	val isEmiTenureSelected = MutableLiveData<Boolean>()
	val isProceedEnabled = MutableLiveData<Boolean>()
	val isInterestVisible = MutableLiveData<Boolean>()
	
	/** Recomputes the amount to pay from the order amount, the additional charge and the GST. */
	fun refreshAmounts() {
		val total = amount + (additionalCharge.value ?: 0.0) + (gst.value ?: 0.0)
		totalAmount.value = AmountFormatter.format(total.toString())
	}
}
