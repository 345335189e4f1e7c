/*
 * Stores the mapping from gestures to key sequences with Java serialization in the app's private
 * file user.ngk. When that file is absent, loadMap reads a bundled factory map instead. Saving
 * overwrites the file, and deleting it sends loadMap back to the factory map. generateEmptyMap
 * writes a map in which every gesture does nothing.
 */
package im.vortex.narwhal;

import android.content.Context;

import im.vortex.GestureHook.Gestures;
import im.vortex.narwhal.Models.GesturesToKeySequences;
import im.vortex.narwhal.Models.KeyJsonCommand;
import im.vortex.narwhal.Models.KeySequence;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class MapIO {
    NarwhalApplication app;
    final String userMapFile = "user.ngk";

    public MapIO(NarwhalApplication app){
        this.app = app;
    }

    boolean fileExists(String fname){
        File file = app.getFileStreamPath(fname);
        // getFileStreamPath resolves the name inside the app's private files directory, where
        // openFileOutput writes.
        return file != null && file.exists();
    }

    public void generateEmptyMap() {

        GesturesToKeySequences newMap = new GesturesToKeySequences();

        // Every gesture shares one KeySequence instance. Serialization writes it once and restores
        // it as shared when read back.
        KeySequence nothing = new KeySequence("none", new ArrayList<KeyJsonCommand>());

        Gestures[] values =  Gestures.values();
        for(Gestures gesture : values){
            newMap.put(gesture, nothing);
        }

        try {

            FileOutputStream fos = app.openFileOutput(userMapFile, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(newMap);
            os.close();
            fos.close();

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public GesturesToKeySequences loadMap(){

        // Stays null if reading fails for any reason, including a stored file whose classes no
        // longer match. Callers get null instead of an exception.
        GesturesToKeySequences mapHookKeys = null;
        try {
            if (fileExists(userMapFile)) {
                FileInputStream fis = app.openFileInput(userMapFile);
                ObjectInputStream ois = new ObjectInputStream(fis);
                mapHookKeys = (GesturesToKeySequences) ois.readObject();
                ois.close();
                fis.close();
            } else {

                FileInputStream inputStream = app.getResources()
                        .openRawResourceFd(R.raw.factory).createInputStream();
                ObjectInputStream ois = new ObjectInputStream(inputStream);
                mapHookKeys = (GesturesToKeySequences) ois.readObject();
                ois.close();
                inputStream.close();
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }

        return mapHookKeys;
    }

    public void deleteUserMap() {
        File file = app.getFileStreamPath(userMapFile);
        file.delete();
    }

    public void saveUserMap(GesturesToKeySequences map) {
        try {

            // MODE_PRIVATE replaces any existing file, so each save rewrites the whole map.
            FileOutputStream fos = app.openFileOutput(userMapFile, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(map);
            os.close();
            fos.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }

    }
}
