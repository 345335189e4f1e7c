/*
 * Loads a comma-separated raw resource into a map from each line's third field to its second
 * field, both parsed as integers.
 */
package im.vortex.narwhal;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

public class CsvKeysReader {
    int resId;
    Context context;

    public CsvKeysReader(Context context, int resId) {
        this.resId = resId;
        this.context = context;
    }

    public HashMap<Integer, Integer> readTable() {
        InputStream inputStream = context.getResources().openRawResource(resId);
        Scanner scanner = new Scanner(inputStream);
        HashMap<Integer, Integer> result = new HashMap<>(111);
        String line;
        while(scanner.hasNextLine()){
            line = scanner.nextLine();
            String[] v = line.split(",");
            // Example: the line "x,17,30" stores 30 -> 17. A later line with the same third field
            // overwrites it, and a short or non-numeric line throws.
            result.put(Integer.parseInt(v[2]), Integer.parseInt(v[1]));
        }
        scanner.close();
        return result;
    }
}
