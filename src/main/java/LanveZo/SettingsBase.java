package LanveZo;

/**
 * Base of the settings classes; it holds nothing.
 */
class SettingsBase {
}
