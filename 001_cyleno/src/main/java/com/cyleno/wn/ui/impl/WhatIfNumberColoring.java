/*
 * Highlights numbers that appear in the what-if draw published by WhatIfProvider, which this
 * coloring subscribes to when constructed. Each propertyChange stores the new draw and its ticket
 * config, then tells listeners the coloring changed. getColor compares a number and pool id
 * against that draw's main numbers, then its bonus numbers. Both methods lock the same static
 * color object while touching the shared draw and config.
 */
package com.cyleno.wn.ui.impl;

import com.cyleno.core.api.TicketConfig;
import com.cyleno.core.api.wn.Draw;
import com.cyleno.ui.api.NumberColoring;
import com.cyleno.ui.impl.WhatIfProvider;

import java.awt.Color;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.openide.util.NbBundle;

public class WhatIfNumberColoring extends NumberColoring implements PropertyChangeListener
{
   private Draw currentDraw = null;
   private TicketConfig config;
   
   private static final Color colorHighlightMain = new Color(255, 255, 128);
   private static final Color colorHighlightBonus = new Color(128, 255, 255);
   
   public WhatIfNumberColoring()
   {
      super(NbBundle.getMessage(WhatIfNumberColoring.class, "WHAT_IF_NUMBER_COLORING"));
      WhatIfProvider.getDefault().addListener(this);
   }
   
   /**
    * Returns null when no draw is set or nothing matches. Main numbers are checked first, so a
    * number found in both main and bonus gets the main color.
    */
   public Color getColor(int number, String poolId)
   {
      synchronized(colorHighlightMain)
      {
         if(null == currentDraw)
         {
            return null;
         }
      
         for(int i=0;i<currentDraw.getMainNumberCount();i++)
         {
            // A match needs the same value at a position the config also covers, and that
            // position's pool must equal poolId. For example, 7 at index 2 matches only if config
            // pool 2 equals poolId.
            if(currentDraw.getNumberAt(i) == number && i < config.getMainNumberCount())
            {
               String mainPoolId = config.getMainNumberPoolId(i);
               if(mainPoolId.equals(poolId))
               {
                  return colorHighlightMain;
               }
            }
         }
      
         for(int i=0;i<currentDraw.getBonusNumberCount();i++)
         {
            if(currentDraw.getBonusAt(i) == number && i < config.getBonusNumberCount())
            {
               String bonusPoolId = config.getBonusNumberPoolId(i);
               if(bonusPoolId.equals(poolId))
               {
                  return colorHighlightBonus;
               }
            }
         }
      }      
     
      return null;
   }
   
   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      // The lock is static, so every instance shares it. A non-null value that is not a Draw
      // leaves the state as it was but still fires a change.
      synchronized(colorHighlightMain)
      {
         Object newValue = evt.getNewValue();
         if(null == newValue)
         {
            currentDraw = null;
            config = null;
         }
         else
         if(newValue instanceof Draw)
         {
            currentDraw = (Draw)newValue;
            config = currentDraw.getConfig();
         }
      }
      
      fireColoringChanged();
   }
   
   public boolean isEnabled()
   {
      return (null != currentDraw);
   }
   
   /**
    * A hint is shown only while no draw is set.
    */
   public String getDescription()
   {
      if(null == currentDraw)
      {
         return NbBundle.getMessage(WhatIfNumberColoring.class, "Hint_ToggleWhatIf");
      }
      
      return null;
   }
}
