import com.bridetra.metering.izar.module.readout.text.impl.IzarLibraryVersion;
import com.bridetra.metering.izar.module.readout.text.impl.RadioInterpret;

/**
 * README example: asks the library for its version and interprets a wM-Bus frame through the
 * text facade, as a caller of the library would.
 */
public class ReadoutExample {

    public static void main(String[] args) {
        System.out.println("library " + IzarLibraryVersion.INSTANCE.getVersion());
        for (IzarLibraryVersion.ModuleVersion module : IzarLibraryVersion.INSTANCE.getModules()) {
            System.out.println("module " + module.getName() + " " + module.getVersion());
        }
        // an OMS frame of water meter ABC-01-07-12345678: 12.345 m3
        String frame = "18 44 43 04 78 56 34 12 01 07 7A 01 00 00 00 0C 13 45 23 01 00 02 59 E8 00";
        try {
            System.out.println(RadioInterpret.INSTANCE.interpret(frame));
        } catch (Error e) {
            System.out.println("RadioInterpret refuses: " + e.getMessage());
        }
    }
}
