/*
 * Third purchase step: supplies only its layout to BaseFragment and holds no arguments or state.
 */
package com.huaban.android.muse.fragments

import com.huaban.android.muse.R
import com.huaban.android.muse.fragments.common.BaseFragment

class PurchaseThirdFragment : BaseFragment() {
    companion object {
        fun newInstance(): PurchaseThirdFragment = PurchaseThirdFragment()
    }

    override fun getLayoutId(): Int = R.layout.fragment_purchase_third

}
