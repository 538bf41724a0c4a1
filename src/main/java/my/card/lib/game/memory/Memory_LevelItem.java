/*
 * A level slot that inflates its own layout in the constructor, keeps its image and two text
 * views, and has setLevelData fill them from a LevelDataBase.
 */
package my.card.lib.game.memory;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import my.card.lib.R;
import my.card.lib.common.MyTools;

/**
 * One level slot as a view of its own (the layout the level pages include 16 times).
 */
public class Memory_LevelItem extends FrameLayout {
    ImageView ivLevel;
    TextView tvLevelInfo, tvScore;

    public Memory_LevelItem(Context context) {
        super(context);
        inflate(context, R.layout.memory_level_item, this);
        ivLevel = (ImageView) findViewById(R.id.ivLevel);
        tvLevelInfo = (TextView) findViewById(R.id.tvLevelInfo);
        tvScore = (TextView) findViewById(R.id.tvScore);
    }

    public void setLevelData(LevelDataBase data) {
        // The drawable is looked up by a name built from Difficulty; Difficulty "2" asks for
        // "memory_selctor_bg_lv_2_item".
        ivLevel.setImageResource(MyTools.getResourceIdByName(getContext(), "drawable",
                "memory_selctor_bg_lv_" + data.Difficulty + "_item"));
        tvLevelInfo.setText(data.LevelInfo);
        // Concatenated so the int is shown as text, not taken as a string resource id.
        tvScore.setText("" + data.Score);
    }
}
