/*
 * Relaunches Main with its current intent from a background thread.
 */
package com.evbeto.android.cinema;

import android.content.Intent;

final class RestartRunnable implements Runnable {
   final RestartClickListener owner;

   RestartRunnable(RestartClickListener owner) {
      this.owner = owner;
   }

   @Override
   public final void run() {

      // relaunch the activity without transition animations
      owner.main.releaseResources();
      // releaseResources has already run. The intent is taken before finish and reused, so the new
      // instance gets the same extras plus FLAG_ACTIVITY_NO_ANIMATION.
      Intent intent = owner.main.getIntent();
      owner.main.overridePendingTransition(0, 0);
      intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      owner.main.finish();
      owner.main.overridePendingTransition(0, 0);
      owner.main.startActivity(intent);
   }
}
