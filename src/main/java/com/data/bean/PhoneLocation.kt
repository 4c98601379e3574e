package com.data.bean

/**
 * Phone-location answer: province, city and carrier (`sp`) of a number.
 */
class PhoneLocation {
    /**
     * Each field is null when the answer lacks it.
     */
    var province: String? = null
    var city: String? = null
    var sp: String? = null
}
