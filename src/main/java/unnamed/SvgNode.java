/*
 * SVG element node that keeps its children in insertion order, along with an id and the
 * conditional-processing sets for required features, system languages and required fonts. Setters
 * store the given sets as they are and getters return the same references, so null means the
 * attribute was never set.
 */
package unnamed;

import com.caverock.androidsvg.SVGParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class SvgNode extends SvgNodeBase implements NodeContainer, ConditionalNode
{
   public ArrayList children = new ArrayList();
   public HashSet requiredFeatures = null;
   public String id = null;
   public HashSet systemLanguage = null;
   public HashSet requiredFonts = null;
   
  
   
   /**
    * Always null, because the matching setter stores nothing.
    */
   @Override
   public final Set getRequiredExtensions()
   {
      return null;
   }
   
   
   @Override
   public final void setId(String id)
   {
      this.id = id;
   }

   @Override
   public final String getId()
   {
      return id;
   }
   
   
   @Override
   public final void setRequiredExtensions(HashSet extensions)
   {
      // Intentionally ignored.
   }
   
   
   @Override
   public final void setRequiredFeatures(HashSet features)
   {
      requiredFeatures = features;
   }
   
   
   @Override
   public final Set getRequiredFeatures()
   {
      return requiredFeatures;
   }

   
   @Override
   public final void setSystemLanguage(HashSet languages)
   {
      systemLanguage = languages;
   }
   
   
   @Override
   public final Set getSystemLanguage()
   {
      return systemLanguage;
   }

   
   @Override
   public final void setRequiredFonts(HashSet fonts)
   {
      requiredFonts = fonts;
   }
   
   
   @Override
   public final Set getRequiredFonts()
   {
      return requiredFonts;
   }

   
   /**
    * Appends with no checks and sets no parent link, and subclasses may override it. getChildren
    * returns this same live list.
    */
   @Override
   public void addChild(SvgChildNode elem) throws SVGParseException
   {
      children.add(elem);
   }
   
   
   @Override
   public final List getChildren()
   {
      return children;
   }

}
