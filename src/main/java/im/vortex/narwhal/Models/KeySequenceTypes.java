/*
 * Kinds of key sequence; both KeySequence constructors assign normal.
 */
package im.vortex.narwhal.Models;

import java.io.Serializable;

public enum KeySequenceTypes implements Serializable {
    normal,
    characters,
    toggle,
    nextMap,
    previousMap,
    setMap,
    selectMap
}
