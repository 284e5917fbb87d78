package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.internal.ResponseWriter

// Writes each login field error's marshaller as a list item, keeping null entries as null.
internal object LoginFieldErrorsWriter : (List<GeminiAndroidLoginMutation.FieldError?>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(data: List<GeminiAndroidLoginMutation.FieldError?>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list writes no items at all, which differs from a list holding null entries.
        if (data != null) {
            for (item in data) {
                // Null entries still produce a writeObject call, so item count and positions match
                // the input list.
                listItemWriter.writeObject(item?.marshaller())
            }
        }
    }
}
