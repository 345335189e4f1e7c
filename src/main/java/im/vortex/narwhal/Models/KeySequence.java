/*
 * Serializable key sequence holding a name, a list of key commands and a KeySequenceTypes tag. It
 * also has two optional strings, charactersToType and mapToSet, set separately.
 */
package im.vortex.narwhal.Models;

import java.io.Serializable;
import java.util.ArrayList;

public class KeySequence implements Serializable {
    String name;
    /**
     * KeyJsonCommand supplies its own writeObject and readObject, so this list can be serialized
     * with the sequence.
     */
    ArrayList<KeyJsonCommand> keys;
    KeySequenceTypes type;

    public String getMapToSet() {
        return mapToSet;
    }

    public void setMapToSet(String mapToSet) {
        this.mapToSet = mapToSet;
    }

    String mapToSet;

    public KeySequenceTypes getType(){
        return type;
    }
    public void setType(KeySequenceTypes type){
        this.type = type;
    }

    public String getCharactersToType() {
        return charactersToType;
    }

    public void setCharactersToType(String charactersToType) {
        this.charactersToType = charactersToType;
    }

    String charactersToType;

    /**
     * Starts with an empty name, an empty key list and type normal; charactersToType and mapToSet
     * stay null until set.
     */
    public KeySequence(){
        name = "";
        keys = new ArrayList<KeyJsonCommand>();
        type = KeySequenceTypes.normal;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits to that list show up here.
     */
    public KeySequence(String name, ArrayList<KeyJsonCommand> keys){
        this.name = name;
        this.keys = keys;
        this.type = KeySequenceTypes.normal;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list, so callers that change it change this sequence.
     */
    public ArrayList<KeyJsonCommand> getKeys() {
        return this.keys;
    }

    public void setKeys(ArrayList<KeyJsonCommand> keys) {
        this.keys = keys;
    }
}
