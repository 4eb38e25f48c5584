/*
 * Holds a set of feature switches, a duration and three id pairs for one mode number. The
 * constructor first sets defaults that every mode shares, then a switch overrides some fields for
 * the listed modes; any other mode keeps the defaults. Some cases assign values equal to the
 * defaults, so what actually differs per mode is smaller than the case bodies suggest.
 */
package ui;

public class ModeConfig {

    /**
     * Chooses the case in the constructor; other fields are not recomputed if it is changed later.
     */
    public int mode;
    /**
     * Fixed default string; no mode changes it.
     */
    public String tag = "cloudbusters";
    public boolean inputConfig = true;
    public boolean hasCutout = false;
    public int inputMode = 0;

    /**
     * All seven flags are set before the switch, so each case only needs to touch the ones it
     * changes.
     */
    public boolean primaryEnabled;
    public boolean secondaryEnabled;
    public boolean baseEnabled;
    public boolean specialEnabled;
    public boolean specialExtraEnabled;
    public boolean standardEnabled;
    public boolean commonEnabled;

    /**
     * 5000 ms, the same for every mode.
     */
    public long durationMs;

    /**
     * In the defaults and in every case, each Next id is exactly one above its id.
     */
    public int mainId;
    public int mainIdNext;
    public int extraId;
    public int extraIdNext;
    public int baseId;
    public int baseIdNext;

    public ModeConfig(int mode) {
        this.mode = mode;

        primaryEnabled = true;
        secondaryEnabled = false;
        baseEnabled = true;
        specialEnabled = false;
        specialExtraEnabled = false;
        standardEnabled = true;
        commonEnabled = true;

        durationMs = 5000;

        mainId = 96;
        mainIdNext = 97;
        extraId = 6;
        extraIdNext = 7;
        baseId = 0;
        baseIdNext = 1;

        // Case 99 differs from the defaults only by turning primary off. Case 0 changes only
        // mainId and mainIdNext, to 0 and 1. Case 1 leaves the result identical to the defaults.
        switch (mode) {
            case 99:
                secondaryEnabled = false;
                primaryEnabled = false;
                baseEnabled = true;
                specialEnabled = false;
                specialExtraEnabled = false;
                commonEnabled = true;
                break;
            case 0:
                mainId = 0;
                mainIdNext = 1;
                extraId = 6;
                extraIdNext = 7;
                baseId = 0;
                baseIdNext = 1;
                break;
            case 1:
                primaryEnabled = true;
                secondaryEnabled = false;
                baseEnabled = true;
                specialEnabled = false;
                specialExtraEnabled = false;
                commonEnabled = true;
                break;
            // Case 3 matches case 2 except that it never sets secondaryEnabled, which keeps its
            // default of false.
            case 2:
                primaryEnabled = false;
                secondaryEnabled = true;
                baseEnabled = false;
                standardEnabled = false;
                specialEnabled = true;
                specialExtraEnabled = true;
                commonEnabled = false;
                mainId = 96;
                mainIdNext = 97;
                extraId = 6;
                extraIdNext = 7;
                baseId = 0;
                baseIdNext = 1;
                break;
            case 3:
                primaryEnabled = false;
                baseEnabled = false;
                specialEnabled = true;
                specialExtraEnabled = true;
                commonEnabled = false;
                standardEnabled = false;
                mainId = 96;
                mainIdNext = 97;
                extraId = 6;
                extraIdNext = 7;
                baseId = 0;
                baseIdNext = 1;
                break;
            // Case 4 turns primary off and secondary on; all other flags and ids keep their
            // defaults.
            case 4:
                primaryEnabled = false;
                secondaryEnabled = true;
                baseEnabled = true;
                specialEnabled = false;
                commonEnabled = true;
                mainId = 96;
                mainIdNext = 97;
                extraId = 6;
                extraIdNext = 7;
                baseId = 0;
                baseIdNext = 1;
                break;
            // Case 5 turns off only standard and common; case 6 turns off all seven flags.
            case 5:
                standardEnabled = false;
                secondaryEnabled = false;
                primaryEnabled = true;
                baseEnabled = true;
                specialEnabled = false;
                specialExtraEnabled = false;
                commonEnabled = false;
                break;
            case 6:
                standardEnabled = false;
                primaryEnabled = false;
                secondaryEnabled = false;
                baseEnabled = false;
                specialEnabled = false;
                specialExtraEnabled = false;
                commonEnabled = false;
                break;
            default:
                break;
        }
    }
}
