package com.payu.base.models

/** One EMI tenure: the monthly instalment for [months] months at [interestRate] percent a year. */
class EMIOption(
	var months: Int,
	var emiValue: Double,
	var interestRate: Double,
	var interestCharged: Double,
	var additionalCharge: Double = 0.0,
	var gst: Double = 0.0,
) : PaymentOption()
