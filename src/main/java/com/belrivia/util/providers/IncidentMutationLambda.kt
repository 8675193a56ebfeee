/*
 * Adapts a Consumer of the incident builder into a Kotlin function type, forwarding each call to
 * it.
 */
package com.belrivia.util.providers

import androidx.core.util.Consumer

internal class IncidentMutationLambda(private val mutator: Consumer<Incident.IncidentBuilder>) :
    (Incident.IncidentBuilder) -> Unit {

    override fun invoke(builder: Incident.IncidentBuilder) {
        mutator.accept(builder)
    }

}
