/*
 * Keeps one process-wide build type, chosen from three integer constants, in a singleton built by
 * the static initializer. The type starts as distribution and can be replaced at any time. Each
 * predicate compares the stored value with one constant, and isDev is true for every value other
 * than distribution.
 */
package net.daum.mf.common;

/**
 * Build variants 설정 값
 * 
 */
public final class BuildSettings {
    public static final int BUILD_SETTINGS_TYPE_DEBUG = 0;
    public static final int BUILD_SETTINGS_TYPE_RELEASE = 100;
    public static final int BUILD_SETTINGS_TYPE_DISTRIBUTION = 200;

    private static BuildSettings instance;

    /**
     * Defaults to distribution, so isDebug and isDev are false until setBuildSettingType changes
     * the value.
     */
    private int buildSettingType = BUILD_SETTINGS_TYPE_DISTRIBUTION;

    static {
        // static initialize
        instance = new BuildSettings();
    }

    private BuildSettings() {

    }

    public static BuildSettings getInstance() {
        return instance;
    }

    public boolean isDebug() {
        return buildSettingType == BUILD_SETTINGS_TYPE_DEBUG;
    }

    public boolean isRelease() {
        return buildSettingType == BUILD_SETTINGS_TYPE_RELEASE;
    }

    public boolean isDistribution() {
        return buildSettingType == BUILD_SETTINGS_TYPE_DISTRIBUTION;
    }

    public boolean isDev() {
        return !isDistribution();
    }

    public int getBuildSettingType() {
        return buildSettingType;
    }

    /**
     * Any int is stored without checks. A value that is none of the constants makes all three
     * is-predicates false and isDev true.
     */
    public void setBuildSettingType(int buildSettingType) {
        this.buildSettingType = buildSettingType;
    }

    /**
     * A value matching no constant gives just "build settings (" with no type name.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("build settings (");
        
        if (isDebug()) {
            builder.append("Debug)");
        } else if (isRelease()) {
            builder.append("Release)");
        } else if (isDistribution()) {
            builder.append("Distribution)");
        }

        return builder.toString();
    }

}
