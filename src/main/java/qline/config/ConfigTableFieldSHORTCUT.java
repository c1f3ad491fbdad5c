/*
 * Parses a keyboard shortcut of the form: modifier words, then a key word. The modifiers are OR-ed
 * into a bit mask, and the key word is resolved by reflection to the matching public VK_ field of
 * Input. The mask and key code are combined into a KeyShortcut, and a human-readable label is also
 * kept.
 */
package qline.config;

import java.lang.reflect.Field;

import qline.application.Application;
import qline.basics.Array;
import qline.basics.Basic;
import qline.scm.Input;
import qline.win.conductors.KeyShortcut;

public class ConfigTableFieldSHORTCUT extends ConfigTableObject
{
	// pierw modyfikatory, potem klawisz -> reflectionem dobrac pole VK_ z klasy Input
	public static final String MODIFIER_STR_SHIFT="SHIFT",MODIFIER_STR_ALT="ALT",MODIFIER_STR_CTRL="CTRL", PREFIX_NUM = "NUMBER_";
	private int modifiers;
	private int vk_key;
	private KeyShortcut keyshortcut;
	private String shortCutLabel;

	private static final Input INPUT_CLASS_INSTANCE=new Input();

	public void readDefinition(Tokenizer leks)
	{
		Array modifierArr = new Array();
		// Each modifier word must be followed by a type-20 token before the next word; the first
		// word that is not a modifier is taken as the key.
		String ident = leks.testIdent().toUpperCase();
		while(getModifier(ident) !=-1)
		{
			modifierArr.add(getModifier(ident));
			leks.test(20); // tok modyfikatora
			ident = leks.testIdent().toUpperCase();
		}

		// NUMBER_ is dropped so that NUMBER_5 resolves to VK_5 and is labelled 5.
		if(ident.startsWith(PREFIX_NUM))
			ident = ident.substring(PREFIX_NUM.length());

		modifiers=0;

		// With ALT=4, CTRL=2 and SHIFT=1, CTRL SHIFT F5 gives modifiers 3 and key field VK_F5.
		for(int i=0; i<modifierArr.getSize(); ++i)
			modifiers=modifiers|modifierArr.getInt(i);


		shortCutLabel=getLabel(ident);


		ident="VK_"+ident.toUpperCase();
		vk_key=-1;
		try
		{
			Class cl=Class.forName("qline.scm.Input");
 			Field fld=cl.getField(ident);
			vk_key=fld.getInt(INPUT_CLASS_INSTANCE);
 		}
		catch(Exception e)
		{
			// vk_key stays -1 whenever the field lookup fails.
			leks.syntaxError("Unknown shortcut: "+ident);
		}

		keyshortcut= new KeyShortcut(modifiers ,vk_key);

	}

	private String getLabel(String ident)
	{
		if(ident.equals("ADD"))
			return "+";
		if(ident.equals("SUBTRACT"))
			return "-";
		if(ident.equals("MULTIPLY"))
			return "*";
		if(ident.equals("UP"))
			return Application.app.translate("QLINE","góra");
		if(ident.equals("DOWN"))
			return Application.app.translate("QLINE","dół");
		if(ident.equals("SPACE"))
			return Application.app.translate("QLINE","spacja");
		return ident;
	}

	/**
	 * Same reflective lookup as readDefinition, but it reports failure through Basic.error and
	 * returns -1 instead of raising a syntax error.
	 */
	public static int createVkKey(String ident)
	{
		ident="VK_"+ident.toUpperCase();
		int key=-1;
		try
		{
			Class cl=Class.forName("qline.scm.Input");
 			Field fld=cl.getField(ident);
			key=fld.getInt(INPUT_CLASS_INSTANCE);
 		}
		catch(Exception e)
		{
			Basic.error(""+e);
		}

		return key;
	}

	private int getModifier(String ident)
	{
		if(ident.equals(MODIFIER_STR_ALT))
			return 4;
		if(ident.equals(MODIFIER_STR_CTRL))
			return 2;
		if(ident.equals(MODIFIER_STR_SHIFT))
			return 1;
		return -1;
	}
	public int getModifiers()
	{
		return modifiers;
	}

	public int getVKKey()
	{
		return vk_key;
	}

	public String getShortcutLabel()
	{
		return shortCutLabel;
	}

	public KeyShortcut getShortcut()
	{
		return keyshortcut;
	}
}
