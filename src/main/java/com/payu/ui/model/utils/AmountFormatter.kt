package com.payu.ui.model.utils

import java.util.Locale

object AmountFormatter {
	
	/** Formats an amount given as text with two decimals, e.g. "1250.5" -> "1250.50". */
	fun format(amount: String): String {
		return String.format(Locale.US, "%.2f", amount.toDouble())
	}
}
