package com.minolio.ecommerce.gemini.networking

import com.apollographql.apollo.api.internal.ResponseWriter

// Writes each register field error's marshaller as a list item, keeping null entries as null.
internal object RegisterFieldErrorsWriter : (List<GeminiAndroidRegisterMutation.FieldError?>?, ResponseWriter.ListItemWriter) -> Unit {
    override fun invoke(data: List<GeminiAndroidRegisterMutation.FieldError?>?, listItemWriter: ResponseWriter.ListItemWriter) {
        // A null list emits nothing, while a list of nulls emits one null item per entry.
        if (data != null) {
            for (item in data) {
                // Writing null rather than skipping keeps each error at its original index in the
                // output list.
                listItemWriter.writeObject(item?.marshaller())
            }
        }
    }
}
