/*
 * Keeps the card sprites of a scrolling list, stacks them vertically from parallel lists of ids,
 * sizes and textures, and draws them in list order.
 */
package com.prirovia.ocardscommon;

import android.content.Context;

import java.util.ArrayList;

public final class CardList
{
    public ArrayList<Sprite> cards;
    
    public CardList() {
        cards = new ArrayList<Sprite>();
    }
    
    public final void updateAll() {
        for (int q = 0; q < this.cards.size(); ++q) {
            cards.get(q).draw();
        }
    }
    
    /**
     * All lists are read at the same index q, and list4 sets the count; with AppState.rebuildCards
     * false, the card already at q is reconfigured rather than a new one added.
     */
    public final void layoutCards(final Context context, final int viewY, final ArrayList<AppState.ButtonId> list, final ArrayList<Float> list2, final ArrayList<Float> list3, final ArrayList<String> list4, final ArrayList<String> list5) {
        for (int q = 0; q < list4.size(); ++q) {
            Sprite card;
            if (AppState.rebuildCards) {
                card = new Sprite();
            }
            else {
                card = this.cards.get(q);
            }
            card.buttonId = list.get(q);
            if (list4.size() > 0) {
                card.loadTextures(context, list4.get(q), list5.get(q));
            }
            card.setGeometry(list2.get(q), list3.get(q), AppState.screenWidth / 2.0f, 0.0f);
            // Example with viewY 300 and cards 200 high: their centres land at 200, 0 and -200.
            card.posY = viewY - list3.get(q) / 2.0f - q * list3.get(q);
            card.offsetBounds(-card.posY);
            card.rotation = -card.posY;
            if (AppState.rebuildCards) {
                this.cards.add(card);
            }
        }
    }
}
