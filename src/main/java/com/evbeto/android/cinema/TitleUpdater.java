/*
 * Sets Main's bufferStatusView to the elapsed recording time and reposts itself through
 * postDecorViewTask, so it repeats until recording stops or the timer is null.
 */
package com.evbeto.android.cinema;

final class TitleUpdater implements Runnable {
   final Main main;

   TitleUpdater(Main main) {
      this.main = main;
   }

   @Override
   public final void run() {
      if (main.recording && main.recordingTimer != null) {
         String timerString = main.recordingTimer.getElapsedText();
         main.bufferStatusView.setText(timerString);
         // prefix the segment number once recording has been restarted
         if (main.autoRestartCount == 0) {
            main.bufferStatusView.setText(timerString);
         } else {
            // With autoRestartCount 2, the text becomes "3-" followed by the elapsed text.
            main.bufferStatusView.setText(String.format("%d-%s", Integer.valueOf(main.autoRestartCount + 1), timerString));
         }
         if (main.recording)
            main.postDecorViewTask();
      }

   }
}
