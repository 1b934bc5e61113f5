/*
 * Keeps a score in the private preferences file "spname" and mirrors it to gescore.mobile7 in a
 * directory under Config.dataDir. loadScore treats a stored value equal to Config.defaultScore or
 * 0 as possibly stale, takes the larger of that value and the file copy, and writes the result
 * back. addScore builds on loadScore and updates both copies, while saveScore writes only the
 * preference. The same preferences file also holds a float multiplier and a button unit label.
 */
package com.mobile.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.mobile.app.config.Config;
import com.mobile.app.main.GEInstance;

import java.io.File;
import java.io.IOException;

public class ScoreStore {

	private Context context;
	private String scoreDir;
	public ScoreStore(Context context) {
		this.context = context;
		// The directory uses the package name after its first dot: com.example.game gives
		// dataDir/example.game, and a name without a dot is kept whole because indexOf returns -1.
		scoreDir = Config.dataDir+"/" +
				context.getPackageName().substring(
						context.getPackageName().indexOf(".") + 1, 
						context.getPackageName().length());
	}
	
	/**
	 * Adds s, which may be negative, only while either GEInstance flag is set, and clamps the
	 * total at 0: with 30 stored, s = -50 stores 0. Otherwise nothing changes, and the current
	 * preference value is returned in every case.
	 */
	public int addScore(int s) {
		SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		Editor e = sp.edit();
		int scoretmp = loadScore();
		if(GEInstance.isOpenIntegralWallScore||GEInstance.isIntegraWallOrNormalGE){
			if(scoretmp + s >= 0) {		
				e.putInt("score", scoretmp + s).commit();
				File f = new File(scoreDir+"/gescore.mobile7");
				IoUtils.writeBytes((String.valueOf(scoretmp + s)).getBytes(),f);
			}else{
				e.putInt("score", 0).commit();
				File f = new File(scoreDir+"/gescore.mobile7");
				IoUtils.writeBytes((String.valueOf(0)).getBytes(),f);
			}
		}
		return sp.getInt("score", 0);
	}
	public void saveScore(int score) {
		context.getSharedPreferences("spname", Context.MODE_PRIVATE).edit()
				.putInt("score", score).commit();
	}

	// 读取当前分值
	public int loadScore() {
		SharedPreferences sp = context.getSharedPreferences("spname", Context.MODE_PRIVATE);
		int score = sp.getInt("score", Config.defaultScore);
		if (score == Config.defaultScore || score == 0) {
			String path = scoreDir;
			File dir = new File(path);
			File f = new File(dir.getAbsoluteFile() + "/gescore.mobile7");
			try {
				// When neither the directory nor the file exists, both are created and the default
				// score is kept; the empty file later reads as 0.
				if (!dir.exists() && !f.exists()) {
					dir.mkdirs();
					f.createNewFile();
					score = Config.defaultScore;
				} else {
					String scoreStr = new String(IoUtils.readBytes(f));
					if(scoreStr == null || scoreStr.equals("")){
						scoreStr = "0";
					}
					int fileScore = Integer.valueOf(scoreStr);
					// The larger value wins: a preference of 0 and a file value of 120 yield 120,
					// which is then written back to the preference.
					if(fileScore > score){
						score = fileScore;
					}
				}
				sp.edit().putInt("score", score).commit();

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return score;
	}
	/**
	 * Behaves the same as addScore but discards the returned total.
	 */
	public void addScoreSilently(int initscore) {
		addScore(initscore);
	}
	public int getDefaultScore(){
		return Config.defaultScore;
	}
	
	public void setScoreParam(float scoreParam){
		context.getSharedPreferences("spname", Context.MODE_PRIVATE).edit()
		.putFloat("scoreParam", scoreParam).commit();
	}
	public float getScoreParam(){
		// Returns 1.0 when no multiplier has been saved.
		return context.getSharedPreferences("spname",Context.MODE_PRIVATE).getFloat("scoreParam", 1.0f);
	}
	public void setButtonUnit(String buttonUnit){
		context.getSharedPreferences("spname",Context.MODE_PRIVATE).edit()
		.putString("buttonunit", buttonUnit).commit();
	}
	public String getButtonUnit(){
		// Returns a fixed default label when none has been saved.
		return context.getSharedPreferences("spname",Context.MODE_PRIVATE).getString("buttonunit", "金币");
	}
}
