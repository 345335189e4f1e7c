package im.vortex.narwhal;

public class GestureToKeyEditor {
}
