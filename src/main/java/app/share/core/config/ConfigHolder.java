/*
 * Keeps one shared instance whose public listener field starts null.
 */
package app.share.core.config;

public class ConfigHolder {
  public static final ConfigHolder instance = new ConfigHolder();

  public ConfigListener listener;

  public interface ConfigListener {
  }
}
