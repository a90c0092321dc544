package com.zendetro.ubap.io;

import com.zendetro.ubap.util.UbapConstants;

import java.util.List;

import org.I0Itec.zkclient.DataUpdater;
import org.I0Itec.zkclient.ZkClient;

public class RoundRobinLoadBalance implements LoadBalance {
	@Override
	public String select() {

		//zkclient específico
		ZkClient zkClient=new ZkClient(UbapConstants.properties.getProperty("UBAP_ZOOKEEPER_SERVER"));
		try{

		//obter a árvore de rotas de destino, nodos filhos de esse é o endereço do servidor.
		List<String> serverList=zkClient.getChildren(UbapConstants.properties.getProperty("UBAP_DC_NODE_ROOT"));

		//avaliar se o nodo topo está ok
		String roundRoot=UbapConstants.properties.getProperty("UBAP_DC_ROUND_ROOT");
		int round=0;
		// The first call creates the node at 0 and picks the first server.
		if(!zkClient.exists(roundRoot)){
			zkClient.createPersistent(roundRoot);
			//escrever o valor inicial do nodo
			zkClient.writeData(roundRoot,0);
		}else{
			//ler o valor do nodo e atualização
			final int[] next=new int[1];
			zkClient.updateDataSerialized(roundRoot,new DataUpdater<Integer>(){
				public Integer update(Integer current){
					next[0]=current+1;
					return next[0];
				}
			});
			round=next[0];
		}

		if(serverList!=null && serverList.size()>0){
			// The counter grows each call, and the index is its value modulo the list size; round
			// 7 with 3 servers picks index 1.
			return serverList.get(round%serverList.size());
		}else{
			return null;
		}
		}finally{
			//fechar a ligação ZK
			zkClient.close();
		}
	}
}
