/*
 * Adds a Tesseract category to the configuration structure under the comparison group, with
 * property groups for status, the tesseract executable path and the language data folder. The
 * status values come from the first registered OcrFactory. Its instance's tryTesseract and
 * getOcrName each run on their own thread, which is polled once a second for up to ten seconds, so
 * a hanging binary yields a timeout text rather than an endless wait. validate rejects single and
 * double quotes in both paths, and save triggers a re-scan of installed OCR languages after the
 * path or language key is saved.
 */
package com.inet.pdfc.ocr.tesseract.structure;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;
import com.inet.config.structure.model.ConfigValidationMsg.Type;
import com.inet.config.structure.provider.AbstractStructureProvider;
import com.inet.config.structure.provider.ConfigStructureSettings;
import com.inet.pdfc.PDFCCorePlugin;
import com.inet.pdfc.ocr.OcrFactory;
import com.inet.pdfc.ocr.OcrUsage;
import com.inet.pdfc.ocr.tesseract.TesseractBase;
import com.inet.pdfc.ocr.tesseract.TesseractLibUsage;
import com.inet.plugin.DynamicExtensionManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The configuration structure provider to configure Tesseract and show its status
 */
public class TesseractStructure extends AbstractStructureProvider
{
    @Override
    public void addGroupsTo( @Nonnull Set<ConfigGroup> configGroups, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // no own group, the category is added to an existing group
    }

    @Override
    public void addCategoriesTo( @Nonnull Set<ConfigCategory> configCategories, @Nonnull String groupKey, boolean advanced,
            @Nonnull ConfigStructureSettings settings )
    {
        // Only the comparison group receives the category, ordered 700; any other group key adds
        // nothing.
        switch( groupKey )
        {
            case "group.comparison":
            {
                configCategories.add( new ConfigCategory( 700, "categorie.tesseract", translate( settings, "categorie.tesseract" ),
                    "pdfc-tesseract" ) );
                break;
            }
        }
    }

    @Override
    @Nullable
    public URL getCategoryIcon( @Nonnull String categoryKey )
    {
        // The icon is loaded relative to this class for the Tesseract category; every other key
        // yields null.
        switch( categoryKey )
        {
            case "categorie.tesseract":
            {
                return getClass().getResource( "ocr_48.png" );
            }
        }

        return null;
    }

    @Override
    public void addPropertyGroupsTo( @Nonnull Set<ConfigPropertyGroup> configPropertyGroups, @Nonnull String categoryKey,
            boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // The orders 1, 100 and 200 place state first, then the executable path, then the language
        // folder; the language group is created without a translated title.
        switch( categoryKey )
        {
            case "categorie.tesseract":
            {
                // the plugin usage
                configPropertyGroups.add( new ConfigPropertyGroup( 1, "group.tesseract.state", translate( settings, "group.tesseract.state" ) ) );
                configPropertyGroups.add( new ConfigPropertyGroup( 100, "group.tesseract", translate( settings, "group.tesseract" ) ) );
                // the language files
                configPropertyGroups.add( new ConfigPropertyGroup( 200, "group.tesseract.language" ) );
                break;
            }
        }
    }

    @Override
    public void addPropertiesTo( @Nonnull Set<ConfigProperty> configProperties, @Nonnull String propertyGroupKey, boolean advanced, @Nonnull ConfigStructureSettings settings )
    {
        // Factories are looked up on every call. With an empty list, the groups below add nothing
        // beyond the plugin id line.
        List<OcrFactory> ocrList = DynamicExtensionManager.getInstance().get(OcrFactory.class );
        switch( propertyGroupKey )
        {
            case "group.tesseract.state":
            {
                // first the plugin id, then state, version and languages of the OCR plugin
                configProperties.add(
                    new ConfigProperty( 100, "tesseract.plugin.usage", "KeyLabel", translate( settings, "tesseract.usage.version" ), pluginId( settings ), null, null ) );
                // The state, version and language checks each create a fresh instance from the
                // first factory. The state and version checks can each take about ten seconds, so
                // building this group can take about twenty.
                if( !ocrList.isEmpty() )
                {
                    // the result of the Tesseract check, read with a timeout
                    String value = getStateWithTimeout( settings );
                    configProperties.add(
                        new ConfigProperty( 120, "tesseract.plugin.state", "KeyLabel", translate( settings, "tesseract.usage.state" ), value, null, null ) );

                    // is the plugin version already loaded
                    value = getVersionWithTimeout( settings );
                    if( value == null )
                    {
                        value = translate( settings, "tesseract.unknowversion" );
                    }
                    configProperties.add( new ConfigProperty( 130, "tesseract.plugin.version", "KeyLabel",
                        translate( settings, "tesseract.plugin.version" ), value, null, null ) );

                    // is any language loaded
                    try
                    {
                        // Any exception from instance creation or the language query shows the
                        // same no-language text as an empty list. A non-empty list is shown in
                        // Arrays.toString form, e.g. "[deu, eng]".
                        List<String> languages = ocrList.get( 0 ).createInstance().getInstalledLanguageFiles();
                        if( languages.isEmpty() )
                        {
                            value = translate( settings, "tesseract.hasnolanguage" );
                        }
                        else
                        {
                            value = Arrays.toString( languages.toArray() );
                        }
                    }
                    catch( Exception e )
                    {
                        value = translate( settings, "tesseract.hasnolanguage" );
                    }
                    configProperties.add( new ConfigProperty( 140, "tesseract.plugin.language", "KeyLabel",
                        translate( settings, "tesseract.plugin.language" ), value, null, null ) );
                }
                break;
            }
            case "group.tesseract":
            {
                // The executable path is offered only when the first factory's instance is not a
                // TesseractLibUsage; a new instance is created just for this test.
                if( !ocrList.isEmpty() && !( ocrList.get( 0 ).createInstance() instanceof TesseractLibUsage ) )
                {
                    String[] filter = new String[0];
                    // On other systems the empty filter array is passed on.
                    if( TesseractBase.isWindows() )
                    {
                        // filter only exe files
                        filter = new String[]{ "*.exe" };
                    }
                    addFileTo( configProperties, OcrUsage.PATHTESSERACT, settings, OcrUsage.PATHTESSERACTVALUE.get(),
                        OcrUsage.PATHTESSERACT.getDefault(), filter );
                }
                break;
            }
            case "group.tesseract.language":
            {
                // the folder containing the language data
                if( !ocrList.isEmpty() )
                {
                    // it is not a file
                    addDirectoryTo( configProperties, OcrUsage.PATHLANGUAGE.getKey(), settings, OcrUsage.PATHLANGUAGE.getDefault(),
                        OcrUsage.PATHLANGUAGE.getDefault(), OcrUsage.PATHLANGUAGEVALUE.get() );
                }
                break;
            }
        }
    }

    @Override
    public void validate( @Nullable String categoryKey, @Nonnull ArrayList<ConfigValidationMsg> validationMsgs,
            @Nonnull ArrayList<ConfigConditionAction> conditionActions, @Nonnull ConfigStructureSettings settings )
    {
        // A null category key means the whole configuration is being validated, so the Tesseract
        // checks run then as well.
        if( categoryKey == null || categoryKey.equals( "categorie.tesseract" ) )
        {
            // Execution Path
            String tesseractPath = settings.getChangedValue( OcrUsage.PATHTESSERACT.getKey() );
            // The effective path is the changed value, else the stored original. A blank changed
            // value such as "  " stands for the default, which is then checked instead.
            if( tesseractPath == null )
            {
                tesseractPath = settings.getOriginalValue( OcrUsage.PATHTESSERACT );
            }
            else if( tesseractPath.trim().isEmpty() )
            {
                tesseractPath = OcrUsage.PATHTESSERACT.getDefault();
            }
            // Both quote characters give the same message. Because of the else-if, a path
            // containing both still gets only one message.
            if( tesseractPath.contains( "\"" ) )
            {
                validationMsgs
                    .add( new ConfigValidationMsg( Type.Invalid, translate( settings, "tesseract.check.quota" ), OcrUsage.PATHTESSERACT ) );
            }
            else if( tesseractPath.contains( "'" ) )
            {
                validationMsgs
                    .add( new ConfigValidationMsg( Type.Invalid, translate( settings, "tesseract.check.quota" ), OcrUsage.PATHTESSERACT ) );
            }

            // Language Library Path
            String languagePath = settings.getChangedValue( OcrUsage.PATHLANGUAGE.getKey() );
            // The language folder is resolved and checked exactly like the executable path, with
            // messages attached to the language property.
            if( languagePath == null )
            {
                languagePath = settings.getOriginalValue( OcrUsage.PATHLANGUAGE );
            }
            else if( languagePath.trim().isEmpty() )
            {
                languagePath = OcrUsage.PATHLANGUAGE.getDefault();
            }
            if( languagePath.contains( "\"" ) )
            {
                validationMsgs
                    .add( new ConfigValidationMsg( Type.Invalid, translate( settings, "tesseract.check.quota" ), OcrUsage.PATHLANGUAGE ) );
            }
            else if( languagePath.contains( "'" ) )
            {
                validationMsgs
                    .add( new ConfigValidationMsg( Type.Invalid, translate( settings, "tesseract.check.quota" ), OcrUsage.PATHLANGUAGE ) );
            }
        }
    }

    @Override
    public ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings )
    {
        // The base save runs first and its state is returned unchanged. The language re-scan for
        // the two keys runs only after the value has gone through the base save.
        ConfigStructure.SaveState state = super.save( key, value, settings );
        switch( key )
        {
            case "tesseract.path":
            case "tesseract.plugin.language":
            {
                PDFCCorePlugin.findInstalledOCRLanguages();
            }
        }
        return state;
    }

    @Nonnull
    String getVersionWithTimeout( @Nonnull final ConfigStructureSettings settings )
    {
        // If getOcrName returns null, version stays null. The loop then waits the full ten seconds
        // and yields the timeout text.
        VersionThread th = new VersionThread();
        th.start();
        // This polls at most ten times with one-second sleeps. Example: if the version arrives
        // after 2.5 s, the checks at 0, 1 and 2 s see null, and the check after the third sleep
        // returns it. An InterruptedException of the waiting thread only ends that one pass early.
        int wait = 10; // we wait 10 seconds
        while( th.getVersion() == null && wait > 0 )
        {
            try
            {
                Thread.sleep( 1000 );
            }
            catch( InterruptedException e )
            {
                // do nothing
            }
            wait--;
        }
        if( th.getVersion() == null )
        {
            // stop waiting for the result
            th.interrupt();
            return translate( settings, "tesseract.state.tolong" );
        }
        return th.getVersion();
    }

    /**
     * Use a timeout while reading library information
     */
    @Nonnull
    String getStateWithTimeout( @Nonnull final ConfigStructureSettings settings )
    {
        // The boolean returned by tryTesseract is ignored. Only an exception counts as failure.
        TryTesseractThread th = new TryTesseractThread();
        th.start();
        int wait = 10; // we wait 10 seconds
        // This uses the same polling as for the version. The worker sets a non-null result whether
        // the check returns or throws, so null after the loop means only that the ten passes ran
        // out.
        while( th.getResult() == null && wait > 0 )
        {
            try
            {
                Thread.sleep( 1000 );
            }
            catch( InterruptedException e )
            {
                // do nothing
            }
            wait--;
        }
        if( th.getResult() == null )
        {
            // stop waiting for the result
            th.interrupt();
            return translate( settings, "tesseract.state.tolong" );
        }

        // On success the literal "ok" is shown untranslated; otherwise the exception's message or
        // its toString is shown.
        return th.getResult();
    }

    private String pluginId( @Nonnull ConfigStructureSettings settings )
    {
        // The id of the first factory, whose instance gives state, version and languages; with none
        // registered, the translated inactive text is returned.
        String pluginName = translate( settings, "tesseract.inactivate" );
        for( OcrFactory factory : DynamicExtensionManager.getInstance().get( OcrFactory.class ) )
        {
            pluginName = factory.getPluginID();
            break;
        }
        return pluginName;
    }

    /**
     * This thread reads the OCR version
     */
    class VersionThread extends Thread
    {
        /**
         * The field is volatile so the polling thread sees the value written by run without
         * further locking.
         */
        private volatile String version = null;

        /**
         * @return the version, null while not finished
         */
        @Nullable
        public String getVersion()
        {
            return version;
        }

        @Override
        public void run()
        {
            List<OcrFactory> factories = DynamicExtensionManager.getInstance().get( OcrFactory.class );
            try
            {
                // A null from getOcrName leaves version null, which the poller reads as
                // unfinished. Any Throwable, including an IndexOutOfBoundsException when no
                // factory is registered, stores its message instead.
                version = factories.get( 0 ).createInstance().getOcrName();
            }
            catch( Throwable ex )
            {
                version = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
        }
    }

    /**
     * This thread call the binary check
     */
    class TryTesseractThread extends Thread
    {
        /**
         * The field is volatile for the same reason as in VersionThread: the value is written by
         * run and read by the polling thread.
         */
        private volatile String result = null;

        /**
         * @return the try state
         */
        @Nullable
        public String getResult()
        {
            return result;
        }

        @Override
        public void run()
        {
            List<OcrFactory> factories = DynamicExtensionManager.getInstance().get( OcrFactory.class );
            try
            {
                factories.get( 0 ).createInstance().tryTesseract();
                result = "ok";
            }
            catch( Throwable ex )
            {
                // Errors from instance creation, from the check itself and from an empty factory
                // list all end here, so result is set once run finishes.
                result = ex.getMessage() == null ? ex.toString() : ex.getMessage();
            }
        }
    }
}
