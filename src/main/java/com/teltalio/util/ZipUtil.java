/*
 * Creates ZIP archives from a file or folder and extracts ZIP archives into a directory. The
 * string overloads check the path, derive the archive name and place the archive beside the
 * source, then pass to Zip(File, String). That method opens one ZipOutputStream and recurses
 * through Zip(File, ZipOutputStream, String) and Zip(File[], ZipOutputStream, String), prefixing
 * each entry name with the folder path built so far. UnZip walks entries with a ZipInputStream but
 * reads each entry's bytes from a ZipFile opened on the same archive. It skips entries that
 * resolve outside the target directory and entries whose name starts with a dot.
 */
package com.teltalio.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {
	
	
	  /**
		 * 压缩文件夹或文件 默认压缩至与指定文件夹同级目录下<br>
		 * @param path 要压缩的文件夹路径
		 * @param zipFileName 压缩后的文件名
		 * @throws Exception
		 */
	  public static void Zip(String path, String zipFileName) throws Exception {
		  File file = new File(path);
			if (!file.exists()) {
				throw new Exception("指定的路径不存在。路径:" + path);
			}
			
			// 生成文件
			Zip(file, file.getParent()+"/"+zipFileName);
	  }
	  
		/**
		 * 压缩文件夹或文件 默认压缩至与指定文件同级目录下<br>
		 * 压缩后文件名为 xxx.zip
		 * 
		 * @param path
		 *            要压缩的文件夹或文件 路径
		 * @throws Exception
		 *             如果指定的路径不存在
		 */
		public static void Zip(String path) throws Exception {
			// 根据路径创建 文件
			File file = new File(path);
			if (!file.exists()) {
				throw new Exception("指定的路径不存在。路径:" + path);
			}
			String fileName = file.getName();
			// Only the text after the last dot is replaced: "report.tar.gz" gives
			// "report.tar.zip", "logs" gives "logs.zip", and ".bashrc" gives ".zip" because
			// lastIndex is 0.
			if(fileName.contains(".")){
				int lastIndex = fileName.lastIndexOf(".");
				fileName = fileName.substring(0, lastIndex) + ".zip";
			}else{
				fileName += ".zip";
			}
			Zip(path,fileName);
		}
		  /**
		   * 压缩 文件/文件夹，不格式化压缩路径
		   * @param zipFile 指定的ZIP文件路径
		   * @param out ZipOutputStream输出流
		   * @param zipFiles 需要压缩的文件列表
		   */  
		  public static  void  Zip( File zipFile, ZipOutputStream out, File zipFiles[])  throws  Exception 
		  {  
		      // Top-level plain files become entries named only by getName(). Each folder gets an
		      // explicit "name/" directory entry, and its contents are passed to the array
		      // overload with "name/" as the prefix.
		      byte [] buf =  new  byte [ 1024 ];  
		      try  {  
		    	 for(int i = 0 ; i < zipFiles.length ; i++) {  
		    		 // 获取每个子文件
		             File SrcFile =  zipFiles[i];  
		             
		             // 如果不是文件夹 直接写入zip文件
		             if (!SrcFile.isDirectory()) {
			             FileInputStream in =  new  FileInputStream(SrcFile);  
			             try {
			             out.putNextEntry( new  ZipEntry(SrcFile.getName()));  
			             int  len;  
			             while   ((len = in.read(buf)) >  0 ) {  
			                 out.write(buf,  0 , len);  
			             }  
			             
						out.closeEntry();
			             } finally {
						in.close();  
			             }
		            // 如果为文件夹 重新压缩
		             }else {  
		            	 // 获取要压缩的文件
						File[] files = SrcFile.listFiles();
						// 获取要压缩的文件夹名
						String srcPath = SrcFile.getName();
						// 拼接好要压缩的文件夹儿的路径
						srcPath = srcPath + "/";
						// 写入文件夹儿的压缩项
						out.putNextEntry(new ZipEntry(srcPath));
						// 开始重复压缩该文件夹儿
						Zip(files, out, srcPath);
						// 完成该文件夹儿的压缩项
						out.closeEntry();
		            }  
		        }  
		      } catch  (Exception e) {
		    	  // Any exception ends the loop and is only printed, so the method returns
		    	  // normally and the remaining files in the array are not written.
		    	  e.printStackTrace();
		      }
		    }  
		
		  /**
			 * 压缩文件夹/文件路径<br>
			 * @param srcFile 要压缩的源文件路径 <br>
			 * @param zipFile 要压缩的目标文件路径 .zip结尾
			 * @throws Exception 
			 */
		  public static void Zip(File srcFile, String zipFile) throws Exception {
				// An existing file at the target path is deleted and a fresh empty one is created
				// before the stream opens it.
				File file = new File(zipFile);
				file.delete();
				file.createNewFile();
				// 压缩文件的输出流
				ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
				try {
					// The starting prefix is empty, so a folder "logs" holding "app.txt" is stored
					// as "logs/app.txt", and a single file is stored under its bare name.
					Zip(srcFile, out, "");
				} finally {
					// Closing the stream in finally finishes the ZIP, including its central
					// directory. Without the close, the archive cannot be read.
					out.close();
				}
		  }
		  
		 
		  /**
		   * Each element is passed to the single-source overload with the same prefix. srcFiles
		   * must not be null, because length is read directly.
		   */
		  public static void Zip(File[] srcFiles, ZipOutputStream zos, String basedir) throws Exception{
				for(int i=0; i < srcFiles.length; i++) {
					Zip(srcFiles[i], zos, basedir);
				}
			}
		  
			/**
			 * 把指定的文件或文件夹压缩到指定的输出流中<br>
			 * @param src 要压缩的源文件路径
			 * @param zos 目标文件
			 * @param basedir 压缩文件路径
			 * @throws Exception 压缩出现异常
			 */
			public static void Zip(File src, ZipOutputStream zos, String basedir) throws Exception {
				// 被压缩文件不存在
				if (!src.exists()) {
					// A source that does not exist adds nothing and raises no error.
					return;
				}
				byte[] buf = new byte[1024]; // 用于存放从文件读入的字节数，用于中转
				// Folders add no entry of their own here, so an empty folder leaves no trace in
				// the archive. The prefix grows by the folder name plus File.separator, for
				// example "logs/sub/" on Unix.
				if (!src.isDirectory()) {
					try {
						// 从源文件中逐字节读取文件数据作为临时中转数据
						BufferedInputStream bis = new BufferedInputStream(new FileInputStream(src));
						try {
						// 设置写入的zip头信息
						ZipEntry entry = new ZipEntry(basedir+src.getName());
						// 向压缩输出流（zos）添加下一个压缩项（src）。
						zos.putNextEntry(entry);
						int count;
						// 从源文件中读入1024个字节数据 //如果读取的字节数不等于-1
						// 文件没有读完
						while ((count = bis.read(buf, 0, buf.length)) != -1) {
							// 压缩文件输出流中写入1024字节数据
							zos.write(buf, 0,count);
						}
						} finally {
						bis.close();// src文件关流
						}
						zos.closeEntry();// zos压缩输出流完成对src的写入
					} catch (Exception ex) {
						// I/O failures while copying a file are rethrown wrapped in an unchecked
						// RuntimeException.
						throw new RuntimeException(ex);
					}
				} else {
					// 将指定目录src下得文件重组为文件的数组 listFiles()
					File[] files = src.listFiles();
					// 递归 将重组后的成员文件作为参数传入Zip() 进行递归调用
					Zip(files, zos,basedir + src.getName() + File.separator);
				}
			}
		
		  
		  /**
			 * 将指定的压缩包解压至指定路径下<br>
			 * @param path 解压后输出路径
			 * @param zipFile 要解压的ZIP文件路径
			 * @throws Exception 
			 */
			public static void UnZip(String path, String zipFile) throws Exception {
				// If a plain file sits at the target path it is deleted here. The directory itself
				// is then created by the mkdirs call inside the try block.
				File dir = new File(path);
				if (dir.exists() && dir.isFile())      //同名的文件先删除
				{
					dir.delete();
				}
				else if (!dir.exists())                 //如果没有文件，就创建这个目录，要保证保证没有同名的文件
				{
					dir.mkdirs();
				}
				try {
					// 压缩文件对象
					File file = new File(zipFile);
					// 压缩文件
					ZipFile zf = new ZipFile(file);
					// 文件输入流   压缩文件输入流
					ZipInputStream zi = new ZipInputStream(new FileInputStream(file));
					try {
					File filePath = new File(path);
					if (!filePath.exists()) {
						filePath.mkdirs();
					}
					// The canonical path gets a trailing separator so that the prefix check cannot
					// accept a sibling such as "/out2/x" when the target is "/out".
					String basePath = filePath.getCanonicalPath();
					if (!basePath.endsWith(File.separator)) {
						basePath += File.separator;
					}
					LogUtil.log("ZipUtil", "开始解压 " + zipFile);
					//遍历所有的zip列表
					for (ZipEntry entity = zi.getNextEntry(); entity != null; entity = zi.getNextEntry())
					{
						 //获取压缩包文件名，包括路径
						String fname = entity.getName();
						 //在path下面 建立指定的File对象
						File entityFile = new File(path, fname);
						//解压目标必须位于path目录之内
						if (!entityFile.getCanonicalPath().startsWith(basePath)) {
							continue;
						}
						String filename = entityFile.getName();
					    LogUtil.log("ZipUtil", "解压 " + filename);
						//查看filename是点开头的文件，继续遍历
						if (filename.startsWith(".") ) {
							// Names starting with a dot, such as ".DS_Store", are skipped. For a
							// folder entry "a/" the checked name is "a".
							continue;
						}
						 //目标不存在时，创建对应的文件夹或文件
						if (!entityFile.exists()) {
							//如果实体的文件名的尾字符是“/”，则创建一个文件夹
							if (fname.endsWith("/")) {
								// Missing parent folders are created, so nested entries do not
								// depend on an earlier folder entry.
								entityFile.mkdirs(); 
							} else {
								// Parent folders are created first, so a file entry does not
								// depend on an earlier folder entry.
								entityFile.getParentFile().mkdirs();
								entityFile.createNewFile();
							}
						}
						 //如果entityFile是文件，则把压缩项的内容写入entityFile
						if (entityFile.isFile()) {
							// The bytes come from the ZipFile looked up by entry rather than from
							// zi. They are copied one byte at a time, and an existing file is
							// overwritten.
							InputStream input = zf.getInputStream(entity);
							OutputStream output = new FileOutputStream(entityFile);
							try {
								int temp;
								while ((temp = input.read()) != -1) {
									output.write(temp);
								}
							} finally {
								input.close();
								output.close();
							}
						}
						LogUtil.log("ZipUtil", "解压 完成 " + filename);
					}
					} finally {
						zi.close();
						zf.close();
					}
				} catch (Exception e) {
					LogUtil.log("ZipUtil", "zipFileName:" + zipFile + "\n path:" + path + ", cause:" + e.getMessage());
					e.printStackTrace();
					// The failure is logged with both paths and rethrown unchanged.
					throw e;
				}
			}

}
