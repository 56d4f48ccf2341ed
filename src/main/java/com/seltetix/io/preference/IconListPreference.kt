package com.seltetix.io.preference

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet

import androidx.preference.ListPreference
import androidx.preference.Preference

class IconListPreference(context: Context, set: AttributeSet? = null) : ListPreference(context, set) {
  var entryIcons: Array<Drawable>? = null

  /**
   * The summary to be shown when an unknown value is set for this list preference
   */
  var unknownValueSummary: String? = null

  /**
   * The [OnPreferenceChangeListener] that, if registered, will also be invoked
   * when this Preference's value changes
   */
  private var listener: OnPreferenceChangeListener? = null

  /**
   * Returns the index of the currently set value in the entryValues array
   */
  val selectedEntry: Int
    get() = entryValues.indexOf(value)

  /**
   * Returns the drawable of the currently set value
   */
  fun getEntryIcon(): Drawable? = entryIcons?.getOrNull(selectedEntry)

  /**
   * Wraps the app listener: the value is stored and the icon refreshed only after that listener
   * accepts. With no listener registered, the null result is not false, so the change is accepted.
   */
  init {
    // Bypass registered listener
    super.setOnPreferenceChangeListener { preference, newValue ->
      if (listener?.onPreferenceChange(preference, newValue) != false) {
        value = newValue.toString()

        // Update icon when value changes
        if (entryIcons != null) {
          icon = getEntryIcon()
        }

        // New value was valid
        true
      } else {
        // Listener from app side refused to accept new value
        false
      }
    }
  }

  /**
   * Stores the listener rather than replacing the wrapper set in init, so the icon update always
   * runs.
   */
  override fun setOnPreferenceChangeListener(listener: OnPreferenceChangeListener) {
    this.listener = listener
  }

  /**
   * A [SummaryProvider] that shows the selected entry, or the formatted
   * unknown value summary when the value is not among the entry values.
   */
  companion object FallbackProvider : SummaryProvider<IconListPreference?> {
    override fun provideSummary(preference: IconListPreference?): CharSequence? {
      val entry = preference?.selectedEntry

      // selectedEntry is -1 when value is not in entryValues. The value is then formatted into
      // unknownValueSummary, e.g. "Unknown: %s" gives "Unknown: x". The summary is null if
      // unknownValueSummary is unset.
      return if (entry != null && entry < 0) {
        preference?.unknownValueSummary?.let { String.format(it, preference?.value) }
      } else {
        preference?.entry
      }
    }
  }
}
