/*
 * A completion callback for a forgot-password request that updates the login screen's
 * forgot-password form. It first re-enables the triggering view. On success it moves the form to a
 * "details sent" state holding the entered email. On error it marks the email field invalid with
 * the server error and re-enables the reset button.
 */
package com.minolio.ecommerce.auth

import android.view.View
import com.minolio.ecommerce.gemini.networking.forgotPassword.ForgotPasswordResponse
import com.minolio.ecommerce.gravity.forgotpassword.ForgotPasswordViewState
import com.minolio.ecommerce.gravity.formItem.FormItemViewState

internal class ForgotPasswordResponseHandler(
  private val view: View,
  private val activity: LoginActivity
) : (ForgotPasswordResponse) -> Unit {

  override fun invoke(response: ForgotPasswordResponse) {
    view.isEnabled = true

    when (response) {
      is ForgotPasswordResponse.Success -> {
        // The email shown is read from the form field at response time, not from the request.
        val success = ForgotPasswordViewState.ResetDetailsSent(activity.loginView.forgotPassword.formItemEmail.viewModel.inputValue)
        activity.loginView.forgotPassword.viewModel.state = success
      }
      is ForgotPasswordResponse.Error -> {
        val error = FormItemViewState.Error(response.error)
        activity.loginView.forgotPassword.apply {
          formItemEmail.viewModel.state = error
          formItemEmail.viewModel.valid = false
          btnResetPassword.isEnabled = true
        }
      }
    }
  }
}
