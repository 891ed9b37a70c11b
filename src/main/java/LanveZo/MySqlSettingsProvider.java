/*
 * Interface adding no members beyond those inherited from ConnectionOptions.
 */
package LanveZo;

public interface MySqlSettingsProvider extends ConnectionOptions {
}
