/*
 * Wraps the application's operating system settings file name in double quotes.
 */
package qline.application;

public class Environment{
    public Object getQuotedOperatingSystemSettingsFileName(){
      return new StringBuilder().append("\"").append(Application.app.getOperatingSystemSettingsFileName()).append("\"").toString();
    }
}
