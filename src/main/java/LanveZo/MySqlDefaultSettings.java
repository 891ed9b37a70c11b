/*
 * Empty subclass whose behavior comes entirely from SettingsBase.
 */
package LanveZo;

class MySqlDefaultSettings extends SettingsBase {
}
