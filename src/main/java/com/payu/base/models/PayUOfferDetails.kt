package com.payu.base.models

/** An offer shown at checkout, with the payment types it applies to. */
class PayUOfferDetails(
	var offerTitle: String,
	var offerDescription: String,
	var offerPaymentTypes: ArrayList<PaymentType> = ArrayList(),
)
