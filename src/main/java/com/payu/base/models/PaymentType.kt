/*
 * Payment kinds that a PayUOfferDetails offer can apply to.
 */
package com.payu.base.models

enum class PaymentType {
	CARD,
	NB,
	WALLET,
	UPI,
	EMI,
}
