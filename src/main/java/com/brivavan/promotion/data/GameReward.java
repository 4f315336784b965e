/*
 * Keeps a process-wide list of promoted packages, each with a reward state and a click type, and
 * saves it to an external file as a count followed by a UTF name, a state int and a click-type int
 * per entry. readFileStream loads the list and seeds it from the installed packages when it is
 * empty. addRewardList records a promotion click, and checkShouldReward pays coins for newly
 * installed packages and reports conversions. Each change goes back to disk through
 * writeFileStream, which rewrites the whole file.
 */
package com.brivavan.promotion.data;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.StreamUtils;
import com.brivavan.promotion.IPromoSystemRewardHandler;
import com.brivavan.promotion.bean.PromoConfig;
import com.brivavan.promotion.ui.PromotionSystem;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class GameReward {
	
	/**
	 * REWARDED means settled; TOBE_REWARD pays coins once the package is found installed;
	 * TOBE_REWARD_NOREWARD only reports the conversion.
	 */
	public static final int REWARDED=0;
	public static final int TOBE_REWARD=1;
	public static final int TOBE_REWARD_NOREWARD=2;
	
	/**
	 * Shared by all static methods; readFileStream must run first, or the list starts empty and
	 * the next write replaces the file with it.
	 */
	public static Vector<GameReward> datas=new Vector<GameReward>();
	
	public String packageName="com.brivavan.*";
	public int state=REWARDED;
	public int promoClickType;
	
	public GameReward(String packageName, int state, int promoClickType) {
		super();
		this.packageName = packageName;
		this.state = state;
		this.promoClickType = promoClickType;
	}

	/**
	 * Entries are matched by package name: an existing entry only gets its click type replaced and
	 * keeps its state, and an identical click type returns without writing.
	 */
	public static void addRewardList(String packageName, int state, int promoClickType){
		boolean canAdd=true;
		for(int i=0;i<datas.size();i++){
			if(datas.get(i).packageName.equals(packageName)){
				if(datas.get(i).promoClickType==promoClickType){
					// nothing changed, no need to save
					return;
				}else{
					datas.get(i).promoClickType=promoClickType;
					canAdd=false;
				}
				break;
			}
		}
		if(canAdd){
			GameReward reward=new GameReward(packageName, state, promoClickType);
			datas.add(reward);
		}
		writeFileStream();
	}
	
	/**
	 * Skips entries for the running app's own package, for packages that are not installed, and
	 * for packages with no GameList bean. Points are summed over the whole pass so rewardCoins is
	 * called once; two packages worth 50 and 30 give one call with 80. The file is saved even when
	 * nothing changed.
	 */
	public static void checkShouldReward(IPromoSystemRewardHandler handler){
		try{
			int rewardPoints=0;
			String[] installed=PromotionSystem.getInstance().handler.getInstalledPackages();
			for(int i=0;i<datas.size();i++){
				GameReward gr=datas.get(i);
				if(gr.packageName.equals(PromotionSystem.getInstance().handler.getPackageName())){
					continue;
				}
				if(contains(installed, gr.packageName)){
					GameList gl=GameList.getGameBean(gr.packageName);
					if(gl==null){
						continue;
					}
					if(gr.state==TOBE_REWARD){
						gr.state=REWARDED;
						GamePromote gp=GamePromote.getPromoBean(gl.game_id);
						if(gp==null){
							continue;
						}
						rewardPoints+=gp.getReward();
						gl.installed=true;
						PromotionSystem.convertFeedback(gl.game_id,gr.promoClickType);
					}else if(gr.state==TOBE_REWARD_NOREWARD){
						gr.state=REWARDED;
						PromotionSystem.convertFeedback(gl.game_id,gr.promoClickType);
					}
				}
			}
			if(rewardPoints>0){
				handler.rewardCoins(rewardPoints);
			}
			writeFileStream();
		}catch(Exception e){e.printStackTrace();}
	}
	
	public static boolean contains(String[] arr, String field){
		boolean b=false;
		if(arr!=null){
			for(int i=0;i<arr.length;i++){
				if(arr[i].equals(field)){
					b=true;
					break;
				}
			}
		}
		return b;
	}
	
	/**
	 * A missing or short file stops reading at the exception and keeps the entries read so far.
	 */
	public static void readFileStream(){
		DataInputStream dis=null;
		try{
			datas.clear();
			FileHandle f=Gdx.files.external(PromoConfig.externalRoot+"rec_gameReward");
			dis=new DataInputStream(f.read());
			
			int sum=dis.readInt();
			for(int i=0;i<sum;i++){
				String packageName=dis.readUTF();
				int state=dis.readInt();
				int promoClickType=dis.readInt();
				GameReward reward=new GameReward(packageName, state, promoClickType);
				datas.add(reward);
			}
		}catch(Exception e){
		}finally{
			StreamUtils.closeQuietly(dis);
		}
		// When the list is empty, every installed package is stored as already REWARDED, so
		// checkShouldReward pays nothing for them.
		if(datas.size()==0){
			String[] installed=PromotionSystem.getInstance().handler.getInstalledPackages();
			if(installed==null){
				return;
			}
			for(int i=0;i<installed.length;i++){
				GameReward gr=new GameReward(installed[i], REWARDED, 4);
				boolean canAdd=true;
				for(int j=0;j<datas.size();j++){
					if(datas.get(j).packageName.equals(gr.packageName)){
						canAdd=false;
						break;
					}
				}
				if(canAdd){
					datas.add(gr);
				}
			}
			writeFileStream();
		}
		for(int i=0;i<datas.size();i++){
			if(datas.get(i).packageName.startsWith("com.brivavan") || datas.get(i).packageName.startsWith("com.dreamstudio")){
				System.out.println(datas.get(i).packageName+" "+datas.get(i).state);
			}
		}
	}
	
	public static void writeFileStream(){
		try{
			FileHandle f=Gdx.files.external(PromoConfig.externalRoot+"rec_gameReward");
			DataOutputStream dos=new DataOutputStream(f.write(false));
			
			int sum=datas.size();
			dos.writeInt(datas.size());
			for(int i=0;i<sum;i++){
				GameReward reward=datas.get(i);
				dos.writeUTF(reward.packageName);
				dos.writeInt(reward.state);
				dos.writeInt(reward.promoClickType);
			}
			dos.flush();
			dos.close();
		}catch(Exception e){e.printStackTrace();}
	}

}
