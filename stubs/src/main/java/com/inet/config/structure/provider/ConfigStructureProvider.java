// Stand-in for the host's interface of a provider of configuration categories.
package com.inet.config.structure.provider;

import java.net.URL;
import java.util.ArrayList;
import java.util.Set;

import com.inet.config.structure.ConfigStructure;
import com.inet.config.structure.model.ConfigCategory;
import com.inet.config.structure.model.ConfigConditionAction;
import com.inet.config.structure.model.ConfigGroup;
import com.inet.config.structure.model.ConfigProperty;
import com.inet.config.structure.model.ConfigPropertyGroup;
import com.inet.config.structure.model.ConfigValidationMsg;

/**
 * What the host asks for the categories, fields, checks and saving of its configuration screen.
 */
public interface ConfigStructureProvider
{
    /**
     * Add the own groups of categories.
     *
     * @param configGroups the groups
     * @param advanced true in the advanced view
     * @param settings the settings of this edit
     */
    void addGroupsTo( Set<ConfigGroup> configGroups, boolean advanced, ConfigStructureSettings settings );

    /**
     * Add the categories of a group.
     *
     * @param configCategories the categories
     * @param groupKey the key of the group
     * @param advanced true in the advanced view
     * @param settings the settings of this edit
     */
    void addCategoriesTo( Set<ConfigCategory> configCategories, String groupKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Get the icon of a category.
     *
     * @param categoryKey the key of the category
     * @return the icon or null
     */
    URL getCategoryIcon( String categoryKey );

    /**
     * Add the property groups of a category.
     *
     * @param configPropertyGroups the property groups
     * @param categoryKey the key of the category
     * @param advanced true in the advanced view
     * @param settings the settings of this edit
     */
    void addPropertyGroupsTo( Set<ConfigPropertyGroup> configPropertyGroups, String categoryKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Add the properties of a property group.
     *
     * @param configProperties the properties
     * @param propertyGroupKey the key of the property group
     * @param advanced true in the advanced view
     * @param settings the settings of this edit
     */
    void addPropertiesTo( Set<ConfigProperty> configProperties, String propertyGroupKey, boolean advanced, ConfigStructureSettings settings );

    /**
     * Check the changed values.
     *
     * @param categoryKey the key of the category, null for all
     * @param validationMsgs the messages found
     * @param conditionActions the actions that the changes cause
     * @param settings the settings of this edit
     */
    void validate( String categoryKey, ArrayList<ConfigValidationMsg> validationMsgs, ArrayList<ConfigConditionAction> conditionActions,
                   ConfigStructureSettings settings );

    /**
     * Store a value.
     *
     * @param key the configuration key
     * @param value the new value
     * @param settings the settings of this edit
     * @return the save state
     */
    ConfigStructure.SaveState save( String key, String value, ConfigStructureSettings settings );
}
