package com.midetia.ggddfc.uiigsz

import com.app.ring.page.ThirdPageActivity

class OpenThirdPageAction(private val fragment: RingFragment) : () -> Unit {
    override fun invoke() {
        openThirdPage()
    }

    fun openThirdPage() {
        // requireActivity throws if the fragment is detached.
        val activity = fragment.requireActivity()
        
        // Opens ThirdPageActivity from the host activity with no extras, hence the empty pair
        // array.
        ub7ecub2acubb34ub7ecub7ec.ubb34ub2acub7ecub2acub2acub7ecuaf43ubb34.ubb34ub2acub7ecub2acub2acub7ecuaf43ubb34.ub7ecubb34uaf43uaf43ubb34ub7ecubb34.ubb34ub2acub7ecub2acub2acub7ecuaf43ubb34.꽃무늬러러러러(
            activity,
            ThirdPageActivity::class.java,
            arrayOf<Pair<String, Any?>>()
        )
    }
}
