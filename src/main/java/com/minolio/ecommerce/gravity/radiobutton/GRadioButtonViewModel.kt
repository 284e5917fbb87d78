/*
 * An empty radio-button view model class with no state or behaviour.
 */
package com.minolio.ecommerce.gravity.radiobutton

class GRadioButtonViewModel
