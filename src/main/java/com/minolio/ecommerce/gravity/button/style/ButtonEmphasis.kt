/*
 * Maps three emphasis levels to integer codes. valueOf returns null for any unknown code.
 */
package com.minolio.ecommerce.gravity.button.style

enum class ButtonEmphasis(val value: Int) {
    HIGH(1),
    MEDIUM(2),
    LOW(3);

    companion object {
        fun valueOf(value: Int): ButtonEmphasis? = values().find { it.value == value }
    }
}
