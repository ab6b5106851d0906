/*
 * Opens a system share sheet that offers the invitation text only through installed activities
 * whose package names match a fixed set of substrings. shareIt asks the package manager for every
 * activity that accepts a plain-text ACTION_SEND and builds one explicit intent for each match,
 * picking the body and subject by package name. It then hands those intents to a chooser. The
 * public static Subject, Text and TwitterText fields are read at call time, so a change to them
 * affects the next share.
 */
package com.norvatec.fileshare.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.sb.platform.core.util.Console;
import com.norvatec.fileshare.App;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    public  static String Subject = "Shareboard file sharing app";
    public  static String Text = "Zooooooom.... \n\nShareboard is the fastest and easiest file sharing app. This app lets "+ "me send you any size of photos, videos and documents even without Internet.\n\nGet it now from http://getapp.example";
    public  static String TwitterText = "Share your files in fastest and easiest way. Get Shareboard at http://getapp.example";

	public static void shareIt(Context ctx)
	{
        // With no context there is no package manager to query, so a short toast is shown through
        // the application context and nothing is shared.
        if(ctx==null)
        {
            Toast.makeText(App.context, "Please try again. Something went wrong!", Toast.LENGTH_SHORT).show();
            return;
        }
		String shareBody = Text;


		List<Intent> targetShareIntents=new ArrayList<Intent>();
		Intent shareIntent=new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		List<ResolveInfo> resInfos=ctx.getPackageManager().queryIntentActivities(shareIntent, 0);
		if(!resInfos.isEmpty()){
		    Console.log("Have package");
		    for(ResolveInfo resInfo : resInfos){
		        String packageName=resInfo.activityInfo.packageName;
		        Log.i("Package Name", packageName);
                // only offer a fixed set of messaging / social apps
                if(packageName.contains("whatsapp")||
                        packageName.contains("android.gm")||packageName.contains("com.twitter.android")||
                        packageName.contains("facebook")||packageName.contains("viber")||
                        packageName.contains("hike")||packageName.contains("tencent")||packageName.contains("mms")
                ) {

                    Intent targetIntent = new Intent();
                    // Naming the exact package and activity makes each chooser entry open that one
                    // target.
                    targetIntent.setComponent(new ComponentName(packageName, resInfo.activityInfo.name));
                    targetIntent.setAction(Intent.ACTION_SEND);
                    targetIntent.setType("text/plain");
                    // Packages containing "twitter" get the shorter TwitterText, and every other
                    // match gets the full Text body.
                    if (packageName.contains("twitter")) {
                        targetIntent.putExtra(Intent.EXTRA_TEXT, TwitterText);
                    } else {
                        targetIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    }
                    if (packageName.contains("android.gm")) {
                        targetIntent.putExtra(Intent.EXTRA_SUBJECT, Subject);
                    }
                    targetIntent.setPackage(packageName);
                    targetShareIntents.add(targetIntent);
                }
		    }
		    if(!targetShareIntents.isEmpty()){
		        Console.log("Have Intent");
		        // The chooser needs one base intent, so the first match is taken out of the list
		        // and the rest become extra entries. With three matches, one is the base and two
		        // go in EXTRA_INITIAL_INTENTS, and none is listed twice.
		        Intent chooserIntent=Intent.createChooser(targetShareIntents.remove(0), "Share via");
		        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetShareIntents.toArray(new Parcelable[]{}));
		        ctx.startActivity(chooserIntent);
		    }
		    else
		    {
                Console.log("Do not Have Intent");
            }
		}
	}

}
