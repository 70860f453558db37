package com.payu.base.models

/** A way to pay offered at checkout; EMI tenures are one kind. */
open class PaymentOption
