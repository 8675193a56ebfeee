/*
 * Lists the accounts held by a view model and lets the user pick one, which is returned to the
 * caller as the activity result. onCreate wires the toolbar, an add button and a RecyclerView,
 * then observes two view model streams. _accounts feeds onAccountsChanged, which swaps the list
 * for an empty-state message as needed. accounts feeds onAccountSelected, which sets the result
 * and finishes. When the first list is empty, adding an account starts automatically, deferred
 * through pendingAction until onResume if needed.
 */
package com.belrivia.auth

import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseAppActivity
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.immutable.ImmutableList
import com.belrivia.collector.R

abstract class ActivitySelectAccount<TViewModel : SelectAccountViewModel>(
  private val viewModelClass: Class<TViewModel>
) : BaseAppActivity() {

  companion object {
    const val DEFAULT_STATE = 0
  }

  protected var viewModel: TViewModel? = null

  private var recyclerView: RecyclerView? = null
  private var noAccountsMessage: TextView? = null
  /**
   * Cleared once the first account list arrives and restored from saved state, so the automatic
   * add-account step is not repeated after the activity is recreated.
   */
  private var isFirstLoad = true
  private var resumed: Boolean = false
  /**
   * Work held back until the activity is resumed; onResume runs it once and then clears it.
   */
  private var pendingAction: (() -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val applicationName = getString(R.string.appName)

    val viewModel = ViewModelProvider(this).get(viewModelClass)
    this.viewModel = viewModel

    setContentView(R.layout.activity_select_account)

    findViewById<Toolbar>(R.id.mainToolbar).apply {
      title = getString(R.string.selectAccountTitle, applicationName)
      setNavigationOnClickListener(ActionClickListener(this@ActivitySelectAccount, 0))
    }

    findViewById<FloatingActionButton>(R.id.addAccountButton).apply {
      setOnClickListener(SelectAccountClickListener(viewModel, this@ActivitySelectAccount))
    }

    recyclerView = findViewById<RecyclerView>(R.id.accountsList).apply {
      layoutManager = LinearLayoutManager(this@ActivitySelectAccount)
      // A tap selects the account and hands it back, which closes the screen with it.
      adapter = AccountsAdapter(this@ActivitySelectAccount) { DeliverUserRunnable(viewModel, it).run() }
    }

    noAccountsMessage = findViewById<TextView>(R.id.noAccountsMessage).apply {
      text = getString(R.string.noAccounts, applicationName)
    }

    if (savedInstanceState != null) {
      isFirstLoad = savedInstanceState.getBoolean("isFirstLoad")
    }

    viewModel._accounts.observe(this, ::onAccountsChanged)
    viewModel.accounts.observe(this, ::onAccountSelected)
  }

  override fun onPause() {
    super.onPause()
    resumed = false
  }

  override fun onResume() {
    super.onResume()
    resumed = true
    pendingAction?.invoke()
    pendingAction = null
  }

  override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    outState.putBoolean("isFirstLoad", isFirstLoad)
  }

  private fun onAccountsChanged(accounts: List<SalamanderUser>) {
    val listView = recyclerView ?: return
    val noAccountMessage = noAccountsMessage ?: return
    val isFirst = isFirstLoad
    isFirstLoad = false
    val adapter = listView.adapter as AccountsAdapter
    // Reference comparison: if the same list object is delivered again, the full rebind is
    // skipped.
    if (accounts !== adapter.accounts) {
      adapter.accounts = accounts
      adapter.notifyDataSetChanged()
    }
    if (accounts.isEmpty()) {
      // The fade runs only when the list was showing, so repeated empty lists do not restart it.
      if (listView.visibility == View.VISIBLE) {
        listView.visibility = View.GONE
        noAccountMessage.apply {
          alpha = 0f
          visibility = View.VISIBLE
        }.animate().alpha(1f)
      }
      // For example, if the first list is empty and arrives before onResume, addAccount is stored
      // in pendingAction and runs when onResume is reached.
      if (isFirst) {
        //ONLY add an account when the activity is in the resumed state!
        if (resumed) {
          viewModel?.addAccount(this@ActivitySelectAccount)
        } else {
          pendingAction = { viewModel?.addAccount(this@ActivitySelectAccount) }
        }
      }
    } else if (listView.visibility != View.VISIBLE) {
      listView.apply {
        alpha = 0f
        visibility = View.VISIBLE
      }.animate().alpha(1f)
      // The message is hidden only after its fade-out ends, so it fades away instead of vanishing
      // at once.
      noAccountMessage.animate().alpha(0f).withEndAction {
        noAccountMessage.visibility = View.INVISIBLE
      }
    }
  }

  private fun onAccountSelected(user: SalamanderUser?) {
    // A null value is ignored; only a non-null user ends the screen with RESULT_OK and the account
    // name, type, display name, first and last name and id as extras.
    if (user != null) {
      Log.d("SalamanderAuth", "Setting result and finishing activity.")
      setResult(
        Activity.RESULT_OK,
        Intent()
          .putExtra(AccountManager.KEY_ACCOUNT_NAME, user.account.name)
          .putExtra(AccountManager.KEY_ACCOUNT_TYPE, user.account.type)
          .putExtra("com.belrivia.auth.ACCOUNT_DISPLAY_NAME", user.displayName)
          .putExtra("com.belrivia.auth.ACCOUNT_FIRST_NAME", user.firstName)
          .putExtra("com.belrivia.auth.ACCOUNT_LAST_NAME", user.lastName)
          .putExtra("com.belrivia.auth.ACCOUNT_ID", user.id)
      )
      finish()
    }
  }

  private class AccountsAdapter(
    context: Context,
    private val onAccountSelected: (SalamanderUser) -> Unit
  ) : RecyclerView.Adapter<AccountViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    init {
      // getItemId takes each user's id as the stable id, so the ids need to be unique within the
      // list.
      setHasStableIds(true)
    }

    var accounts: List<SalamanderUser> = ImmutableList.of()

    override fun getItemCount(): Int = accounts.size

    override fun getItemId(position: Int): Long = accounts[position].id

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
      inflater.inflate(R.layout.account, parent, false).run {
        AccountViewHolder(this, onAccountSelected)
      }

    override fun onBindViewHolder(holder: AccountViewHolder, position: Int) {
      val user = accounts[position]

      holder.isActiveButton.isChecked = user.isActive

      val builder = holder.builder
      // The holder owns this builder and reuses it on every bind, so it must be cleared first.
      builder.clear()

      // The shown name is chosen in this order: first and last name joined by a space, else
      // displayName, else the account name alone. For example, first "Ana" and last "" gives "Ana"
      // above the account name. If all three are empty, the account name goes on top and the
      // second line is left blank.
      if (user.firstName.isNotEmpty()) {
        builder.append(user.firstName)
      }
      if (user.lastName.isNotEmpty()) {
        if (builder.isNotEmpty()) {
          builder.append(' ')
        }
        builder.append(user.lastName)
      }

      val hasRealName = builder.isNotEmpty()

      holder.apply {
        if (hasRealName) {
          realNameView.text = builder.toString()
          usernameView.text = user.account.name
        } else if (user.displayName.isNotEmpty()) {
          realNameView.text = user.displayName
          usernameView.text = user.account.name
        } else {
          realNameView.text = user.account.name
          usernameView.text = ""
        }
      }

      // Stored so that a tap reports the user currently bound to this row, not the one bound when
      // the holder was created.
      holder.selectedUser = user
    }
  }

  private class AccountViewHolder(
    itemView: View,
    private val onAccountSelected: (SalamanderUser) -> Unit
  ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    val builder = StringBuilder(64)
    val isActiveButton: RadioButton = itemView.findViewById(R.id.isActive)
    val realNameView: TextView = itemView.findViewById(R.id.realName)
    val usernameView: TextView = itemView.findViewById(R.id.username)
    var selectedUser: SalamanderUser? = null

    init {
      itemView.setOnClickListener(this)
    }

    override fun onClick(view: View) {
      // A row tapped before any bind has no user, so the click does nothing.
      onAccountSelected(selectedUser ?: return)
    }
  }
}
