/*
 * Groups the callback interfaces through which list items report user actions back to their
 * screen; it holds no state.
 */
package com.mellavo.manilafame.ui;

import com.mellavo.manilafame.data.model.Awardee;
import com.mellavo.manilafame.data.model.Buyer;
import com.mellavo.manilafame.data.model.Expert;

public class ListAction {

    public interface OnItemListener<T> {

        void onItemClick(T item);
    }

    public interface OnExpertItemListener {

        void onViewProfile(Expert expert);

        /**
         * Expert ratings carry the expert's objectId with the grade, while onRateAwardee below
         * passes only the grade.
         */
        void onRateExpert(String objectId, String letterGrade);

        void onAskExpertQuestion(Expert expert);
    }

    public interface OnBuyerItemListener {

        void onViewProfile(Buyer buyer);
    }

    public interface OnAwardeeItemListener {

        void onViewProfile(Awardee awardee);

        void onRateAwardee(String letterGrade);

        void onAskAwardeeQuestion(Awardee awardee);
    }
}
