/*
 * Runs a MIDlet whose background thread drives the game. startApp creates the shared ScreenManager
 * and starts the thread. run reads the JAD properties and picks a language from a bundled list. It
 * then ticks the screen about every 50 ms until a tick result, APP_EXIT, destroyApp or an opened
 * catalog clears loopActive. State lives in public static fields, so other classes read timing,
 * language choice and appState directly. When the loop ends, by clearing loopActive or by an
 * error, shutdown saves and destroys the MIDlet; pauseApp only switches the loop into a 200 ms
 * sleep.
 */
package com.ixtatec.wcp20103d;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Lifecycle;
import unnamed.Player2;
import unnamed.IconWidget;
import unnamed.IdleConfig;
import unnamed.ScreenManager;
import unnamed.MenuScreen2;
import unnamed.Settings;

public class WCP20103D extends MIDlet implements Runnable {
   public static final int APP_RUNNING = 2;
   public static final int APP_PAUSED = 3;
   public static final int APP_EXIT = 4;
   /**
    * Read by the loop on each pass: APP_RUNNING ticks the screen, APP_PAUSED only sleeps and
    * APP_EXIT ends the loop.
    */
   public static int appState;
   public static boolean debugFlag;
   public static boolean gameRunning;
   private static boolean loopActive;
   public static String appName;
   public static String appVendor;
   public static String appVersion;
   public static String catalogUrl;
   public static int counter;
   public static boolean soundEnabled;
   public static boolean updating;
   public static boolean multiLang;
   public static int langIndex;
   public static int defaultLang;
   /**
    * One flag per LANG_CODES entry; it is allocated before the resource is read, so it exists, all
    * false, even when the read fails.
    */
   private static boolean[] langSupported;
   public static final String[] LANG_CODES;
   public static final String[] LANG_NAMES;
   public static long lastTickTime;
   public static int frameDelta;
   public static int frameTime;
   public static int fps;
   public static ScreenManager screen;
   public static boolean flagT;
   public static boolean catalogRequested;
   /**
    * Set in startApp and not cleared in this class, so later startApp calls find it and start no
    * second loop.
    */
   private static Thread gameThread;
   public boolean idleFlag;
   public long frameStart;
   /**
    * Wall time of the previous loop pass, sleep included, compared with IdleConfig.idleTimeout at
    * the start of the next pass.
    */
   public long idleTime;
   
   public WCP20103D() {
      super();
      this.idleFlag = false;
      this.frameStart = 0L;
      this.idleTime = 0L;
   }
   
   public void startApp() throws MIDletStateChangeException {
      try {
         if (screen == null) {
            screen = new ScreenManager(false, this);
            screen.setMidlet(this);
            screen.setFullScreenMode(true);
         }
         
         if (gameThread != null) {
            return;
         }
         
         gameThread = new Thread(this);
         gameThread.start();
         return;
      } catch (Throwable e) {
         return;
      }
   }
   
   public void pauseApp() {
      // Only the state flag changes; the loop thread keeps running and sleeps at least 200 ms per
      // pass.
      appState = APP_PAUSED;
   }
   
   public void destroyApp(boolean unconditional) {
      try {
         // Clearing the flag stops run after its current pass; sound is stopped and progress saved
         // before screen resources are released.
         loopActive = false;
         Player2.stopAll();
         MenuScreen2.save();
         appState = APP_PAUSED;
         ScreenManager.releaseResources();
         screen = null;
      } catch (Throwable e) {
         return;
      } finally {
         System.gc();
         // Runs in finally, so the platform is told of destruction even when a cleanup step
         // throws.
         this.notifyDestroyed();
      }
   }
   
   private void shutdown() {
      try {
         // Saves, then calls destroyApp, which saves again; errors are swallowed so the loop
         // thread ends quietly.
         MenuScreen2.save();
         this.destroyApp(true);
         return;
      } catch (Throwable e) {
         return;
      }
   }
   
   private void loadLanguages() {
      langSupported = new boolean[LANG_CODES.length];
      InputStream inputStream = null;
      DataInputStream dataInputStream = null;
      new String();
      String langList;
      
      try {
         inputStream = this.getClass().getResourceAsStream("/langs.utf8");
         dataInputStream = new DataInputStream(inputStream);
         // Resource layout: a short that is skipped, then one UTF string listing the supported
         // language codes.
         dataInputStream.readShort();
         langList = dataInputStream.readUTF();
      }
      catch (Exception ex) {
         // A missing resource or bad data ends here with language 0 and no save.
         WCP20103D.langIndex = 0;
         WCP20103D.defaultLang = 0;
         return;
      }
      finally {
         try {
            // Closing a null stream throws and is swallowed, so the return from the catch still
            // stands.
            inputStream.close();
         }
         catch (Exception closeEx) {}
      }
      int lastFound = 0;
      int foundCount = 0;
      int firstFound = -1;
      // Codes match as substrings: a list "en,de" marks indices 0 and 3, giving foundCount 2,
      // firstFound 0 and lastFound 3.
      for (int i = 0; i < LANG_CODES.length; ++i) {
         if (langList.indexOf(LANG_CODES[i]) != -1) {
            langSupported[i] = true;
            if (foundCount == 0) {
               firstFound = i;
            }
            ++foundCount;
            lastFound = i;
         }
      }
      if (foundCount == 1) {
         // A single language is forced and also written to Settings.language.
         WCP20103D.langIndex = lastFound;
         Settings.language = WCP20103D.langIndex;
      }
      else if (foundCount > 1) {
         WCP20103D.multiLang = true;
         WCP20103D.langIndex = 0;
         // With several languages a stored choice is kept only if supported: for "en,de" a stored
         // 3 stays 3, a stored 1 falls back to 0.
         if (Settings.language != -1) {
            WCP20103D.langIndex = (langSupported[Settings.language] ?  Settings.language : firstFound);
         }
         else {
            WCP20103D.langIndex = firstFound;
         }
      }
      else {
         WCP20103D.langIndex = 0;
      }
      MenuScreen2.save();
      WCP20103D.defaultLang = WCP20103D.langIndex;
   }
   
   public static final boolean isLangSupported(final int index) {
      return langSupported[index];
   }
   
   public static final boolean isDemoMode(final MIDlet midlet) {
      final String appProperty = midlet.getAppProperty("UNITYDEMOMODE");
      // True only for the exact value "Y"; an absent attribute gives false.
      return appProperty != null && appProperty.equals("Y");
   }
   
   public static void requestCatalog() {
      // Only sets a flag; the loop thread opens the catalog on its next running pass.
      WCP20103D.catalogRequested = true;
   }
   
   private void readAppProperties() {
      try {
         WCP20103D.appName = this.getAppProperty("MIDlet-Name");
         WCP20103D.appVendor = this.getAppProperty("MIDlet-Vendor");
         WCP20103D.appVersion = this.getAppProperty("MIDlet-Version");
         
         try {
            // catalogUrl stays null when the attribute is absent, and openCatalog then resumes at
            // once.
            WCP20103D.catalogUrl = this.getAppProperty("UNITYGAMECATALOGURL");
         }
         catch (NullPointerException ex) {
            WCP20103D.catalogUrl = null;
         }
         MenuScreen2.load();
         WCP20103D.loopActive = true;
         return;
      } catch (Throwable e) {
         return;
      }
   }
   
   public final void openCatalog() {
      // Pauses first so the loop only sleeps during the hand-off; every path that does not hand
      // off sets APP_RUNNING again.
      this.pauseApp();
      if (WCP20103D.catalogUrl != null) {
         System.gc();
         
         synchronized(this) {
            // updating is false while Lifecycle.openCatalog runs and goes back to true afterwards,
            // also when it throws.
            WCP20103D.updating = false;
         }
         boolean opened;
         try {
            opened = Lifecycle.openCatalog(this);
         } catch (Throwable e) {
            synchronized(this) {
               WCP20103D.updating = true;
            }
            WCP20103D.appState = APP_RUNNING;
            return;
         }
         synchronized(this) {
            WCP20103D.updating = true;
         }
         
         // A false result resumes the game; true clears loopActive so run ends and the MIDlet
         // shuts down.
         if (!opened) {
            WCP20103D.appState = APP_RUNNING;
            return;
         }
         WCP20103D.loopActive = false;
         return;
      }
      WCP20103D.appState = APP_RUNNING;
   }
   
   @Override
   public void run() {
      try {
         WCP20103D.lastTickTime = System.currentTimeMillis();
         // Properties, then languages, then screen.start, so langIndex is chosen before the first
         // tick.
         this.readAppProperties();
         this.loadLanguages();
         IconWidget.setCanvas(WCP20103D.screen,this);
         WCP20103D.loopActive = true;
         screen.start();
         
         while(loopActive){

             int minSleep = 10;
                this.frameStart = System.currentTimeMillis();
                // Idle timer
                if(IdleConfig.idleTimeout > 0){
                    // Check for idle timeout
                    if(idleTime > IdleConfig.idleTimeout){
                        // Cycle the canvas notifications once per idle period
                        if( !(idleFlag) ){
                            idleFlag = true;
                            idleTime = 0L;
                            screen.hideNotify();
                            screen.showNotify();
                        }
                    }
                    // We're no longer idling
                    if(idleFlag)
                        idleFlag = false;
                }

                // Check for app state
                
                long now = System.currentTimeMillis();
                // frameDelta is the gap since the previous pass, about 50 ms at steady speed, and
                // is what tick receives.
                WCP20103D.frameDelta = (int)(now - WCP20103D.lastTickTime);
                WCP20103D.lastTickTime = now;
                int result;
                switch (WCP20103D.appState) {
                    case WCP20103D.APP_RUNNING: {
                        
                        // A pending catalog request replaces the tick for this pass.
                        if (WCP20103D.catalogRequested) {
                            WCP20103D.catalogRequested = false;
                            this.openCatalog();
                            break;
                        }
                        // Tick results: 0 ends the loop, -1 opens the catalog, 2 refreshes the
                        // screen, anything else continues.
                        result = screen.tick(WCP20103D.frameDelta);
                        if (result == 0) {
                            WCP20103D.loopActive = false;
                            break;
                        }
                        if (result == -1) {
                            this.openCatalog();
                            break;
                        }
                        if (result == 2) {
                            screen.refresh();
                            break;
                        }
                        break;
                    }
                    case WCP20103D.APP_PAUSED: {
                        minSleep = 200;
                        break;
                    }
                    case WCP20103D.APP_EXIT: {
                        WCP20103D.loopActive = false;
                        break;
                    }
                }
                         
                 // Work time of this pass, counted from lastTickTime set just before the switch.
                 WCP20103D.frameTime = (int)(System.currentTimeMillis() - WCP20103D.lastTickTime);
                
                // Aims at 50 ms per pass: 12 ms of work sleeps 38 ms, fps 1000/50 = 20; 45 ms
                // still sleeps the 10 ms minimum, 55 ms, fps 18; paused, 1 ms sleeps 200 ms, fps
                // 4.
                int sleepTime = 50 - WCP20103D.frameTime;
                if (sleepTime < minSleep) {
                    sleepTime = minSleep;
                }
                if (sleepTime > 0) {
                    try {
                        Thread.sleep(sleepTime);
                    } catch (Throwable t) {}
                }
                    WCP20103D.frameTime += sleepTime;
                    WCP20103D.fps = 1000 / WCP20103D.frameTime;
                // Only a pass over 1000 ms makes the integer division 0; fps is then held at 1.
                if (WCP20103D.fps <= 0) {
                    WCP20103D.fps = 1;
                }
                
                this.idleTime =  System.currentTimeMillis() -    frameStart;
         }
      }
      catch (Throwable e) {
      }
      // Reached on a normal loop exit and after any uncaught error, so each exit saves and
      // destroys the MIDlet.
      this.shutdown();
   }
   
   static {
      WCP20103D.appState = APP_RUNNING;
      WCP20103D.debugFlag = false;
      WCP20103D.gameRunning = false;
      WCP20103D.loopActive = true;
      WCP20103D.appName = null;
      WCP20103D.appVendor = null;
      WCP20103D.appVersion = null;
      WCP20103D.catalogUrl = null;
      WCP20103D.counter = 0;
      WCP20103D.soundEnabled = true;
      WCP20103D.updating = true;
      WCP20103D.multiLang = false;
      // -1 marks that loadLanguages has not chosen an index yet.
      WCP20103D.langIndex = -1;
      WCP20103D.defaultLang = -1;
      // The order of LANG_CODES defines the indices kept in langIndex and Settings.language;
      // LANG_NAMES follows the same order.
      LANG_CODES = new String[] { "en", "fr", "it", "de", "es" };
      LANG_NAMES = new String[] { "EN", "FR", "IT", "DE", "ES" };
      WCP20103D.screen = null;
      WCP20103D.flagT = false;
      WCP20103D.catalogRequested = false;
      WCP20103D.gameThread = null;
   }
}
