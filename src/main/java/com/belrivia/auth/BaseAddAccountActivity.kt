package com.belrivia.auth

import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModel
import com.google.android.material.textfield.TextInputLayout
import com.belrivia.collector.R
import androidx.appcompat.app.AppCompatActivity
import app.ui.ViewUtils

/**
 * Base class for activities that add accounts.
 *
 * This class implements all of the basic functionality that is common between these different use
 * cases.
 */
abstract class BaseAddAccountActivity<TViewModel : ViewModel>(
        /** The class of the ViewModel. */
        private val viewModelClass: Class<TViewModel>,

        /** The resource ID for the title of this activity. */
        @StringRes
        private val titleResId: Int)

  : AppCompatActivity() {
  /**
   * The AccountAuthenticatorResponse that was passed as an Intent extra, or null if none was
   * passed.  If set, this activity will call one of the response callbacks.
   */
  private var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null

  /**
   * If set, a success result bundle to pass in to the account authenticator response and then
   * close this activity.
   */
  var resultBundle: Bundle? = null

  /** The errorMessage TextView object. */
  private var errorMessageView: TextView? = null

  /** The username TextInputLayout. */
  protected var usernameLayout: TextInputLayout? = null

  /** The password TextInputLayout. */
  protected var passwordLayout: TextInputLayout? = null

  /** The login button. */
  private var loginButton: Button? = null

  /** The loginContent View. */
  var loginContent: View? = null

  /** The loginProgress View. */
  var loginProgress: View? = null

  /** The ViewModel whose liveData this activity is observing, or null before it is created. */
  private var currentViewModel: TViewModel? = null

  /** The ViewModel whose liveData this activity is observing. */
  val viewModel: TViewModel
    get() = currentViewModel ?: throw IllegalStateException("View model has not been initialized.")

  /** Attempts to log in if the form passes basic validation, logging errors otherwise. */
  internal fun submitIfValid() {
    // Missing layouts or fields read as empty strings, so validation treats them as blank entries.
    val username = usernameLayout?.editText?.text?.toString().orEmpty()
    val password = passwordLayout?.editText?.text?.toString().orEmpty()

    // Both fields are checked before returning, so each blank field shows its own error at the
    // same time.
    var isValid = true

    usernameLayout?.also {
      if (username.isEmpty()) {
        it.error = getString(R.string.usernameRequired)
        isValid = false
      } else {
        // An empty string replaces any earlier required-field message.
        it.error = ""
      }
    }

    passwordLayout?.also {
      if (password.isEmpty()) {
        it.error = getString(R.string.passwordRequired)
        isValid = false
      } else {
        it.error = ""
      }
    }

    // Login runs only when both fields are non-empty; text is not trimmed, so whitespace alone
    // passes.
    if (isValid) {
      login(username, password)
    }
  }

  /**
   * Starts the login process.
   *
   * @param username the username entry.
   * @param password the password entry.
   */
  protected abstract fun login(username: String, password: String)

  /** Sets an error message and crossfades the views. */
  fun showError(message: String) {
    errorMessageView?.also {
      it.text = message
      // An empty message hides the view instead of leaving a blank line.
      it.visibility = if (message.isEmpty()) View.GONE else View.VISIBLE
    }

    // Fades the progress view out and the form back in so the user can try again.
    ViewUtils.crossFade(resources, loginProgress, loginContent)
  }

  /**
   * Every exit reports back to the authenticator response: onResult when resultBundle was set,
   * otherwise a canceled error. Final so subclasses cannot skip this.
   */
  final override fun finish() {
    accountAuthenticatorResponse?.also {
      if (resultBundle != null) {
        it.onResult(resultBundle)
      } else {
        it.onError(AccountManager.ERROR_CODE_CANCELED,
            getString(R.string.authenticatorErrorUserCanceled))
      }
    }

    super.finish()
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // The view model is obtained before anything else, so viewModel is usable in subclass onCreate
    // after calling super.
    currentViewModel = ViewModelProvider(this).get(viewModelClass)

    accountAuthenticatorResponse = intent.getParcelableExtra(
        AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)

    // Tells the caller the request is still being handled by this screen.
    accountAuthenticatorResponse?.onRequestContinued()

    setContentView(R.layout.activity_add_account)

    findViewById<Toolbar>(R.id.mainToolbar)!!.apply {
      title = getString(titleResId, getString(R.string.appName))
      setNavigationOnClickListener(ActivityClickListener(this@BaseAddAccountActivity))
    }

    errorMessageView = findViewById(R.id.errorMessage)

    findViewById<TextView>(R.id.forgotPasswordLink).movementMethod = LinkMovementMethod()
    findViewById<TextView>(R.id.privacyPolicyLink).movementMethod = LinkMovementMethod()

    loginButton = findViewById<Button>(R.id.loginButton).apply {
      setOnClickListener(ViewClickListener(this@BaseAddAccountActivity))
    }

    // On a fresh start the username field gets focus.
    var editTextToFocus: TextView? = null

    findViewById<TextInputLayout>(R.id.usernameLayout).also {
      val editText = it.editText ?: throw IllegalStateException("Missing EditText.")

      val watcher = TextInputErrorWatcher(it, R.string.usernameRequired)

      editText.addTextChangedListener(watcher)
      // One watcher handles both text changes and focus changes for the field.
      editText.onFocusChangeListener = watcher

      usernameLayout = it
      editTextToFocus = editText
    }

    findViewById<TextInputLayout>(R.id.passwordLayout).also {
      val editText = it.editText ?: throw IllegalStateException("Missing EditText.")

      val watcher = TextInputErrorWatcher(it, R.string.passwordRequired)

      editText.addTextChangedListener(watcher)
      editText.onFocusChangeListener = watcher

      // Only the password field submits the form from the keyboard.
      editText.setOnEditorActionListener(
          SubmitEditorActionListener(this@BaseAddAccountActivity))

      passwordLayout = it
    }

    loginContent = findViewById(R.id.loginContent)
    loginProgress = findViewById(R.id.loginProgress)

    // Empty saved values are skipped, leaving the fields untouched; an empty saved message hides
    // the error view.
    if (savedInstanceState != null) {
      showError(savedInstanceState.getString(STATE_ERROR_MESSAGE).orEmpty())

      usernameLayout?.editText?.also {
        val username = savedInstanceState.getString(STATE_USERNAME).orEmpty()

        if (username.isNotEmpty()) {
          it.setText(username)
        }
      }

      passwordLayout?.editText?.also {
        val password = savedInstanceState.getString(STATE_PASSWORD).orEmpty()

        if (password.isNotEmpty()) {
          it.setText(password)
        }
      }

      // A missing key reads as 0 (STATE_FOCUSED_NOTHING), which, like any unknown value, leaves
      // nothing to focus.
      editTextToFocus = when (savedInstanceState.getInt(STATE_FOCUSED)) {
        STATE_FOCUSED_USERNAME -> usernameLayout?.editText
        STATE_FOCUSED_PASSWORD -> passwordLayout?.editText
        STATE_FOCUSED_LOGIN_BUTTON -> loginButton
        else -> null
      }
    }

    editTextToFocus?.also {
      it.requestFocus()

      // The cursor goes to the end of restored text rather than its start.
      if (it is EditText) {
        if (it.text.isNotEmpty()) {
          it.setSelection(it.text.length)
        }
      }
    }
  }

  final override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)

    // Stores "" when there is no error view, which showError treats as no error.
    outState.putCharSequence(STATE_ERROR_MESSAGE, errorMessageView?.text ?: "")

    outState.putString(STATE_USERNAME, usernameLayout?.editText?.text?.toString().orEmpty())
    outState.putString(STATE_PASSWORD, passwordLayout?.editText?.text?.toString().orEmpty())

    // Checked in order, so the first focused view wins.
    outState.putInt(STATE_FOCUSED, when {
      usernameLayout?.editText?.isFocused == true -> STATE_FOCUSED_USERNAME
      passwordLayout?.editText?.isFocused == true -> STATE_FOCUSED_PASSWORD
      loginButton?.isFocused == true -> STATE_FOCUSED_LOGIN_BUTTON
      else -> STATE_FOCUSED_NOTHING
    })
  }

  /** Finishes the activity when the toolbar navigation button is clicked. */
  private class ActivityClickListener(private val activity: BaseAddAccountActivity<*>)
    : View.OnClickListener
  {
    override fun onClick(view: View) {
      activity.finish()
    }
  }

  /** Helper for listening to the login dialog buttons. */
  private class ViewClickListener(private val activity: BaseAddAccountActivity<*>)
    : View.OnClickListener
  {
    override fun onClick(view: View) {
      when (view.id) {
        // Clicks from any other view are ignored.
        R.id.loginButton -> activity.submitIfValid()
      }
    }
  }

  /** Helper for listening to action events from the password field. */
  private class SubmitEditorActionListener(private val activity: BaseAddAccountActivity<*>)
    : TextView.OnEditorActionListener
  {
    override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
      when (actionId) {
        // IME_NULL is sent for the Enter key; other actions return false so default handling
        // continues.
        EditorInfo.IME_NULL -> {
          activity.submitIfValid()
          return true
        }
      }

      return false
    }
  }

  companion object {
    /** The key of the error message to show. */
    private const val STATE_ERROR_MESSAGE = "com.belrivia.auth.ERROR_MESSAGE"

    /** The key of the current username. */
    private const val STATE_USERNAME = "com.belrivia.auth.USERNAME"

    /** The key of the current password. */
    private const val STATE_PASSWORD = "com.belrivia.auth.PASSWORD"

    /** The key for an Integer value indicating which view has focus. */
    private const val STATE_FOCUSED = "com.belrivia.auth.FOCUSED"

    /** Initial state; nothing was focused.  */
    private const val STATE_FOCUSED_NOTHING = 0

    /** The username EditText had focus. */
    private const val STATE_FOCUSED_USERNAME = 1

    /** The password EditText had focus. */
    private const val STATE_FOCUSED_PASSWORD = 2

    /** The login Button had focus. */
    private const val STATE_FOCUSED_LOGIN_BUTTON = 3
  }
}
