/*
 * Writes the login mutation's username and password into Apollo's input writer as the request's
 * GraphQL variables.
 */
package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.internal.InputFieldMarshaller
import com.apollographql.apollo.api.internal.InputFieldWriter
import java.io.IOException

class GeminiAndroidLoginMutationVariablesMarshaller(
        private val mutation: GeminiAndroidLoginMutation) : InputFieldMarshaller {

    @Throws(IOException::class)
    override fun marshal(writer: InputFieldWriter) {
        // These keys must match the variable names the mutation's GraphQL operation declares.
        writer.writeString("username", mutation.username)
        writer.writeString("password", mutation.password)
    }
}
