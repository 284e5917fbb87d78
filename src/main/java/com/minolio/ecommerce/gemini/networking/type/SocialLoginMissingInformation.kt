/*
 * Input object for the social login missing-information mutation. Each field is an Apollo Input
 * that defaults to absent and is serialized only when it is defined.
 */
package com.minolio.ecommerce.gemini.networking.type

import com.apollographql.apollo.api.Input
import com.apollographql.apollo.api.InputType
import com.apollographql.apollo.api.internal.InputFieldMarshaller

data class SocialLoginMissingInformation(
    val email: Input<String> = Input.absent(),
    val username: Input<String> = Input.absent(),
    val fullName: Input<String> = Input.absent(),
    val referralCode: Input<String> = Input.absent(),
    val marketingConsent: Input<String> = Input.absent(),
    val loyaltyOptIn: Input<Boolean> = Input.absent()
) : InputType {
    /**
     * Each field is written only when defined, so an absent field is left out of the JSON
     * entirely. For example, an instance with only fullName set sends an object with the single
     * key fullName. A field that is defined with a null value is written as an explicit null.
     */
    override fun marshaller(): InputFieldMarshaller = InputFieldMarshaller.invoke { writer ->
        if (this@SocialLoginMissingInformation.email.defined) {
            writer.writeString("email", this@SocialLoginMissingInformation.email.value)
        }
        if (this@SocialLoginMissingInformation.username.defined) {
            writer.writeString("username", this@SocialLoginMissingInformation.username.value)
        }
        if (this@SocialLoginMissingInformation.fullName.defined) {
            writer.writeString("fullName", this@SocialLoginMissingInformation.fullName.value)
        }
        if (this@SocialLoginMissingInformation.referralCode.defined) {
            writer.writeString("referralCode", this@SocialLoginMissingInformation.referralCode.value)
        }
        if (this@SocialLoginMissingInformation.marketingConsent.defined) {
            writer.writeString("marketingConsent", this@SocialLoginMissingInformation.marketingConsent.value)
        }
        if (this@SocialLoginMissingInformation.loyaltyOptIn.defined) {
            writer.writeBoolean("loyaltyOptIn", this@SocialLoginMissingInformation.loyaltyOptIn.value)
        }
    }
}
