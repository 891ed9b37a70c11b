package LanveZo;

/**
 * Base of the settings classes; it holds nothing yet.
 */
class SettingsBase {
}
