/*
 * Lets the user pick another app to handle an intent. resolveExternalIntents lists the activities
 * that match the intent, skips this app's own package and pins each remaining match to an explicit
 * component. startChooser then does nothing when no match is left, starts a single match directly,
 * or opens a system chooser titled from a string resource.
 */
package org.galnevik.jpgexplore.platform;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class IntentChooser {
    private static List<Intent> resolveExternalIntents(Context context, Intent data) {
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0 ask for all matches without extra filtering.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(data, 0);

        if (resolveInfoList.isEmpty()) {
            return null;
        }

        List<Intent> result = new ArrayList<>(resolveInfoList.size());

        String thisPkgName = context.getPackageName();

        for (ResolveInfo resolveInfo : resolveInfoList) {
            String pkgName = resolveInfo.activityInfo.packageName;

            // Activities in this app's own package are left out, so the app never offers itself.
            if (!thisPkgName.equals(pkgName)) {
                Intent intent = new Intent(data);
                intent.setComponent(new ComponentName(pkgName, resolveInfo.activityInfo.name));
                intent.setPackage(pkgName);

                result.add(intent);
            }
        }

        // The list can be empty when every match belongs to this app; startChooser treats that the
        // same as null.
        return result;
    }

    public static void startChooser(Context context, Intent intent, int title) {
        List<Intent> targetIntents = resolveExternalIntents(context, intent);

        if (targetIntents == null || targetIntents.isEmpty()) {
            return;
        }

        // The first target becomes the chooser's main intent and the others are added as initial
        // intents; with three external matches the chooser gets one main intent and two extras.
        Intent startIntent = targetIntents.remove(0);

        if (targetIntents.isEmpty()) {
            context.startActivity(startIntent);
        } else {
            Intent chooserIntent = Intent.createChooser(
                    startIntent, context.getString(title)
            );

            chooserIntent.putExtra(
                    Intent.EXTRA_INITIAL_INTENTS,
                    targetIntents.toArray(new Parcelable[0])
            );

            context.startActivity(chooserIntent);
        }
    }
}
