/*
 * Paging parameters and result size for DAO queries: page number counted from 1, page size
 * defaulting to 10, and a total count from which getTotalPage derives the page count.
 */
package cn.solnorix.x2.common.dao;

/**
 * 分页信息
 */
public class PageInfo {

	/** 当前页，从 1 开始 */
	private int pageNo = 1;

	/** 每页记录数 */
	private int pageSize = 10;

	/** 总记录数 */
	private int totalCount;

	public PageInfo() {
	}

	public PageInfo(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * 总记录数占满的页数
	 */
	public int getTotalPage() {
		// Ceiling division: 25 records at 10 per page give (25+9)/10 = 3 pages and 0 records give
		// 0; a page size of 0 throws ArithmeticException.
		return (totalCount + pageSize - 1) / pageSize;
	}
}
