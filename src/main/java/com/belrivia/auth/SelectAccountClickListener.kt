package com.belrivia.auth

import android.view.View

/** Click listener that starts adding an account from the account selection screen. */
class SelectAccountClickListener(private val viewModel:SelectAccountViewModel,private val activity:ActivitySelectAccount<*>) : View.OnClickListener {
  override fun onClick(view: View) {
    // The clicked view is ignored; every click starts adding an account.
    viewModel.addAccount(activity)
  }

}
