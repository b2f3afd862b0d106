// Stand-in for EasyPermissions' old (support library) API: the dialog that sends the user to
// the app's system settings page, started for result with DEFAULT_SETTINGS_REQ_CODE from the
// host (an Activity or a support Fragment).
package pub.devrel.easypermissions;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;

public class AppSettingsDialog {

    public static final int DEFAULT_SETTINGS_REQ_CODE = 16061;

    private final Object host;
    private final String rationale;
    private final String title;

    private AppSettingsDialog(Object host, String rationale, String title) {
        this.host = host;
        this.rationale = rationale;
        this.title = title;
    }

    public void show() {
        final Activity activity = EasyPermissions.getActivity(host);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(rationale)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        if (host instanceof Fragment) {
                            ((Fragment) host).startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        } else {
                            activity.startActivityForResult(intent, DEFAULT_SETTINGS_REQ_CODE);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public static class Builder {

        private final Object host;
        /**
         * Fixed text in this stub; EasyPermissions takes its default rationale and title from its
         * own string resources, so they follow the device language.
         */
        private String rationale = "没有所需的权限，此应用可能无法正常工作。请在应用设置中打开权限。";
        private String title = "需要权限";

        public Builder(Object host) {
            EasyPermissions.checkHost(host);
            this.host = host;
        }

        public Builder setRationale(String rationale) {
            this.rationale = rationale;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AppSettingsDialog build() {
            return new AppSettingsDialog(host, rationale, title);
        }
    }
}
