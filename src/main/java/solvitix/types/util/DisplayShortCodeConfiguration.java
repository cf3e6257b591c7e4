/*
 * Builds a preferences page with two check boxes for the short-code options, and code functions
 * for objects. The boolean version of codeFunction either returns the plain "code" attribute or
 * hands off to the handler version with the tree option. The handler version reads the option on
 * every lookup, so toggling it changes later results without rebuilding the function.
 */
package solvitix.types.util;

import java.awt.Component;

import javax.swing.JCheckBox;

import solvitix.util.Language;
import solvitix.util.configuration.DesignerConfiguration;

import palio.application.config.CommonPreferences;
import palio.application.config.gui.ConfigurationBooleanHandler;
import palio.application.gui.SpringUtilities;
import palio.application.session.OmeaType;
import palio.services.designer.PalioMetaData;

import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaFunctions;
import torn.omea.gui.ObjectSpace;
import torn.omea.gui.functions.DynamicFunction;
import torn.omea.gui.functions.PathFunction;
import torn.omea.gui.models.ObjectFunctionModel;
import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public class DisplayShortCodeConfiguration {
	
	public static CommonPreferences.AbstractConfigurationEditor createConfigurationEditor() {
		return new CommonPreferences.AbstractConfigurationEditor() {
			public String getName() {
				return Language.getText("object-tabs");
			}
			protected Component createPane() {
				// Stacks the tabs option above the tree option in one column.
				return SpringUtilities.makeCompactGrid(2, 1, 8, 8, false, false,
					createCheckBox(DesignerConfiguration.shortCodeInTabs()),
					createCheckBox(DesignerConfiguration.shortCodeInTree()));
			}
			private JCheckBox createCheckBox(ConfigurationBooleanHandler handler) {
				// The handler's key also serves as the text key for the box label.
				return handler.connect(new JCheckBox(Language.getText(handler.getKey())));
			}
		};
	}
	

	public static ObjectFunctionModel<OmeaObjectId,String> codeFunction(OmeaType type, boolean tree) {
		ObjectFunctionModel<OmeaObjectId,String> codeFunction =
			type.attribute("code", String.class);
		if(!tree) {
			return codeFunction;
		}
		else {
			return codeFunction(type, DesignerConfiguration.shortCodeInTree());
		}
	}

	/** The codes, without their folder path while the option is on. */
	public static ObjectFunctionModel<OmeaObjectId,String> codeFunction(OmeaType type, final ConfigurationBooleanHandler shortCode) {
		final ObjectFunctionModel<OmeaObjectId,String> codeFunction =
			type.attribute("code", String.class);
		// Derives the object's path from its "type" reference, the types' "parent" references and
		// their "code" attributes.
		final ObjectFunctionModel<OmeaObjectId,?> pathFunction = type.generator().convert(
			new PathFunction(
				OmeaFunctions.reference(type.pool(), "type"),
				OmeaFunctions.reference(PalioMetaData.types(), "parent"),
				OmeaFunctions.attribute(PalioMetaData.types(), "code")));
		return new DynamicFunction<OmeaObjectId,String>() {
			public ObjectSpace getParameterSpace() {
				// The parameter space is the objects pool whatever type was passed in.
				return Spaces.omeaPool(PalioMetaData.objects());
			}
			public String getResult(OmeaObjectId object) throws ResultUnavailableException {
				String code = codeFunction.getResult(object);
				if(shortCode.get()) {
					// With path "a.b" the prefix is "a.b.", so code "a.b.x" becomes "x". Because
					// of the added dot, a code equal to "a.b" or starting "a.bx" stays whole.
					String path = pathFunction.getResult(object) + ".";
					if(code.startsWith(path)) {
						code = code.substring(path.length());
					}
				}
				return code;
			}
		};
	}

}
